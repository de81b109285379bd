/*
 * Keeps one shared list of camera filter entries for the app. On first use it builds fourteen
 * built-in entries, then replaces them with the list stored as JSON in the "CameraFilter"
 * preference store if that value passes a shape check and parses. It drops stored entries that
 * lack a name or icon path, or whose icon path FileResolver cannot resolve, and finally writes the
 * resulting list back under the same key. Callers reach it through getInstance(), read or change
 * filterItems directly, and call saveFilters() to persist their changes.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraFilterManager {

    private static CameraFilterManager instance;

    /**
     * Replaced as a whole by loadFilters when a stored list parses, so references taken before
     * construction ends may point at the discarded default list; saveFilters writes whatever this
     * field holds.
     */
    public  ArrayList<CameraFilterItem>  filterItems = new ArrayList<CameraFilterItem>();

    public ArrayList<CameraFilterItem> recommendedFilters = new ArrayList<CameraFilterItem>();


    private String commonKey      = "cameraFilterCommon";
    private String recommendKey = "cameraFilterRecommend";


    private String tag            = "CameraFilterManager";

    /**
     * Becomes false as soon as any stored value exists, even one later rejected, so it tells
     * whether the store had data, not whether defaults are in use.
     */
    public boolean useDefaults   = true;

    /**
     * Created during field initialisation, so InstaCameraApplication.appContext must already be
     * set before the first getInstance() call; createDefaultFilters reads the same context for its
     * resources.
     */
    private PreferenceStore prefs = new PreferenceStore(InstaCameraApplication.appContext, "CameraFilter");

    /**
     * The order matters: defaults come first so that a missing, rejected or unparseable stored
     * list leaves them in place, and the final save then writes them, which seeds the store on
     * first run.
     */
    public CameraFilterManager (){
        filterItems = createDefaultFilters();
        loadFilters();
        saveFilters();
    }

    public static CameraFilterManager getInstance()
    {
        // Created lazily on the first call and reused afterwards.
        if (instance == null){
            instance = new CameraFilterManager();
        }
        return instance;
    }

    /**
     * Linear scan of the singleton's list, case-insensitive, returning the first match or null; a
     * null name matches nothing. Each entry needs a non-null filterName, which the defaults and
     * loadFilters's filtering provide.
     */
    public CameraFilterItem findFilterByName(String name){
        ArrayList<CameraFilterItem> filters = CameraFilterManager.getInstance().filterItems;
        if (filters == null){
            return  null;
        }
        for (int i =0 ;i< filters.size(); ++i){
            CameraFilterItem filter = filters.get(i);
            if (filter != null &&  filter.filterName.equalsIgnoreCase(name))
                return filter;
        }
        return null;
    }

    /**
     * Only the first array element is checked, for twelve keys; has() tests presence, so a key
     * stored as JSON null still passes. An empty array returns false, and text that is not a JSON
     * array is logged and returns false.
     */
    private boolean isValidFilterJson(String filterStr) {
        try{

            JSONArray ja = new JSONArray(filterStr);
            if (ja.length() > 0) {
                JSONObject cfi = ja.getJSONObject(0);
                if (cfi.has("filterName")
                    && cfi.has("filterType")
                    && cfi.has("filterstate")
                    && cfi.has("iconPath")
                    && cfi.has("isBaffle")
                    && cfi.has("isRecommented")
                    && cfi.has("isSelected")
                    && cfi.has("hasBlur")
                    && cfi.has("hasVignette")
                    && cfi.has("softenStatus")
                    && cfi.has("groupType")
                    && cfi.has("filterLevel")){
                    return  true;
                }
            }
        }
        catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }

        return false;
    }

    private void loadFilters(){
        // The stored value is read through ObjectSerializer and treated as a JSON string below.
        Object cachedStr = prefs.get(commonKey, new ObjectSerializer());
        boolean hasData = cachedStr != null;
        if (hasData){

            // Set before validation, so a stored value that fails the check still clears the flag
            // while filterItems keeps the defaults.
            useDefaults = false;

            String filterJson = (String) cachedStr;

            // Rejected data is left in the store here, but the constructor's saveFilters then
            // overwrites it with the defaults.
            if (!isValidFilterJson(filterJson)){
                return;
            }

            Gson gson = new Gson();
            try{

                // Gson builds a fresh list from the stored JSON; stored entries are not merged
                // with the defaults, so a stored list of five entries leaves five, not nineteen.
                filterItems = gson.fromJson(filterJson, new TypeToken<List<CameraFilterItem>>(){}.getType());

                // Bad entries are collected first and removed after the loop, so the scan is not
                // disturbed by removals.
                List<CameraFilterItem> invalidItems = new ArrayList<>();
                for (int i = 0; i < filterItems.size(); ++i){
                    CameraFilterItem fi = filterItems.get(i);
                    if (fi.filterName == null || fi.filterName.length() == 0 || (fi.iconPath == null || fi.iconPath.length() <= 0))
                        invalidItems.add(fi);

                    // An entry with a name and icon path is still dropped when
                    // FileResolver.resolve returns null for that path.
                    if (fi.iconPath != null){
                        String resolvedPath = FileResolver.resolve(fi.iconPath);
                        if (resolvedPath == null){
                            invalidItems.add(fi);
                            continue;
                        }
                    }
                }

                if (invalidItems != null && invalidItems.size() > 0){
                    for (int i=0; i< invalidItems.size(); ++i){
                        filterItems.remove(invalidItems.get(i));
                    }
                }
            }
            catch (JsonSyntaxException e){
                // On a parse failure the assignment above never happened, so filterItems still
                // holds the defaults and the bad stored value is deleted.
                prefs.remove(commonKey);
            }

        }
    }

    /**
     * Serialises the whole current list and overwrites the stored value; a failure is logged and
     * the previous stored value stays.
     */
    public void saveFilters(){
        Gson gson = new Gson();
        String filterJson = gson.toJson(filterItems);
        try {
            prefs.put(commonKey, filterJson, new ObjectSerializer());
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds fourteen entries, each with a localised name from string resources, an icon path
     * under filtericon/, a filter type, a level from 0.7 to 1.0 and needSetLevel set to true.
     */
    private ArrayList<CameraFilterItem> createDefaultFilters(){
        ArrayList<CameraFilterItem> filterItems = new ArrayList<>();

        Context context = InstaCameraApplication.appContext;

        CameraFilterItem cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.Natural);
        cf.iconPath   = "filtericon/filter_natural.jpg";

        cf.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_MF1;
        cf.filterLevel = 0.7f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.Light);
        cf.iconPath   = "filtericon/filter_latte.jpg";
        cf.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGBAI;
        cf.filterLevel = 0.7f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.haze);
        cf.iconPath   = "filtericon/filter_haze.jpg";
        cf.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_MENGLONG;
        cf.filterLevel = 0.7f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.sweet);
        cf.iconPath   = "filtericon/filter_sweet.jpg";
        cf.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TIANMI;
        cf.filterLevel = 0.7f;
        cf.needSetLevel = true;
        filterItems.add(cf);


        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.ab_color);
        cf.iconPath   = "filtericon/filter_sex.jpg";
        cf.filterType =BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO;
        cf.filterLevel = 0.8f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.Juicy);
        cf.iconPath   = "filtericon/filter_juicy.jpg";
        cf.filterType =BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO_LIBRA;
        cf.filterLevel = 0.7f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.Summer);
        cf.iconPath   = "filtericon/filter_summer.jpg";
        cf.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIARI;
        cf.filterLevel = 0.7f;
        cf.needSetLevel = true;
        filterItems.add(cf);


        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.Fresh);
        cf.iconPath   = "filtericon/filter_fresh.jpg";
        cf.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGXIN;
        cf.filterLevel = 0.8f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.crisp);
        cf.iconPath   = "filtericon/filter_crisp.jpg";
        cf.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGSHUANG;
        cf.filterLevel = 0.8f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.pole);
        cf.iconPath   = "filtericon/filter_pole.jpg";
        cf.filterType =BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGLI;
        cf.filterLevel = 0.8f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.morning);
        cf.iconPath   = "filtericon/filter_morning.jpg";
        cf.filterType =BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIAOQINGXIN;
        cf.filterLevel = 0.8f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.Warm);
        cf.iconPath   =  "filtericon/filter_warm.jpg";
        cf.filterType =BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LUANFENG;
        cf.filterLevel = 0.7f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.serene);
        cf.iconPath = "filtericon/filter_serene.jpg";
        cf.filterType = BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_JINGMI;
        cf.filterLevel = 0.9f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        cf = new CameraFilterItem();
        cf.filterName = context.getResources().getString(R.string.BW);
        cf.iconPath   =  "filtericon/filter_bw.jpg";
        cf.filterType =BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_HEIBAI;
        cf.filterLevel = 1.0f;
        cf.needSetLevel = true;
        filterItems.add(cf);

        return filterItems;
    }
}
