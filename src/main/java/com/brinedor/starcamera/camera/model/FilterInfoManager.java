/*
 * Holds the app-wide set of built-in filters and a separate list of temporary online filters. The
 * first getInstance call constructs the manager, whose constructor reads the application's package
 * name and fills commonFilters with eleven asset filters chosen by that name; an unrecognized name
 * leaves it empty. Callers then read the built-in list through getFilterInfos or find one entry by
 * id with getFilterInfoById, and both return the same live objects. The temporary list is
 * independent: setTempInfo replaces its contents and getOnlineTempInfo returns it, and neither
 * touches commonFilters.
 */
package com.brinedor.starcamera.camera.model;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.util.ArrayList;

/**
 * 滤镜信息--管理
 */
public class FilterInfoManager {
  /**
   * Kept for log messages; nothing here reads it.
   */
  private static final String TAG = "FilterInfoManager";
  /**
   * Created lazily by getInstance and stays null until the first call.
   */
  private static FilterInfoManager instance;
  /**
   * Filled once by initLocalFilters during construction. getFilterInfos and getFilterInfoById
   * expose this same list and its objects rather than copies, so edits made by callers change
   * later lookups.
   */
  private ArrayList<FilterInfo> commonFilters = new ArrayList<FilterInfo>();//常驻使用滤镜
  /**
   * Only setTempInfo changes its contents, and the list object itself is never replaced, so a
   * reference taken from getOnlineTempInfo keeps seeing updates.
   */
  private ArrayList<FilterInfo> onlineTempInfo = new ArrayList<FilterInfo>();//临时滤镜

  /**
   * Public, so a direct new builds a second manager with its own freshly filled lists, separate
   * from the one getInstance shares. Because initLocalFilters runs here,
   * InstaCameraApplication.getInstance() must already return the application when the manager is
   * first built.
   */
  public FilterInfoManager() {
    initLocalFilters();//初始化本地滤镜
  }

  /**
   * 单利
   */
  public static FilterInfoManager getInstance() {

    // The null test decides whether this call pays for construction, including the package-name
    // lookup and list building. Later calls just return the stored manager.
    if (instance == null) {
      synchronized (FilterInfoManager.class) {

        instance = new FilterInfoManager();
      }
    }
    return instance;
  }

  /**
   * Copies the elements into the existing list instead of keeping the argument, so later changes
   * to the caller's list are not seen here. A null argument is ignored and the previous contents
   * stay, while an empty list clears them. Passing the list from getOnlineTempInfo itself leaves
   * it empty, because clear runs before addAll copies from it.
   */
  public void setTempInfo(ArrayList<FilterInfo> infos) {
    if (infos != null) {
      onlineTempInfo.clear();
      onlineTempInfo.addAll(infos);
    }
  }

  /**
   * Returns the internal list, not a copy.
   */
  public ArrayList<FilterInfo> getOnlineTempInfo() {
    return onlineTempInfo;
  }

  /**
   * 获取Filter的info信息
   */
  public FilterInfo getFilterInfoById(int filterId) {
    // Scans linearly in insertion order and returns the first entry whose id matches. For example,
    // under the third package-name branch, id 10203 yields the entry named 03. Any exception
    // raised while scanning, such as one from the list being changed during the loop, is printed
    // and the method falls through to null. That is the same result as an unknown id or an empty
    // list.
    try {
      if (commonFilters != null) {
        for (FilterInfo info : commonFilters) {
          if (info.id == filterId) {
            return info;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 获取所有的Filter Info
   */
  public ArrayList<FilterInfo> getFilterInfos() {
    // Hands back the shared list itself, so callers see entries in the order initLocalFilters
    // added them.
    if (commonFilters != null) {

      return commonFilters;
    }
    return new ArrayList<FilterInfo>();
  }

  //初始化一些常用的滤镜--跟包名相关，所以把创建的滤镜的代码都放在一起
  private void initLocalFilters() {
    // Builds the fixed filter set for the package this build runs as. Each recognized name gets
    // eleven entries added in order: OR first, with an empty lutPath, then 01 through 10, each
    // with its own icon under filtericon and lookup image under analogFilter, all marked ASSET.
    // Ids run in one block per branch, so they stay distinct across branches: 10000 to 10010,
    // 10100 to 10110, and 10200 to 10210. A name matching none of the branches adds nothing and
    // leaves the list empty.
    FilterInfo filterInfo0_Original = new FilterInfo();
    // The comparisons below ignore case, so a package name differing only in letter case still
    // selects its branch.
    String localPckName = InstaCameraApplication.getInstance().getPackageName();
    if(localPckName.equalsIgnoreCase("com.brinedor.palette.paris")){
      filterInfo0_Original.id = 10000;
      filterInfo0_Original.name = "OR";
      filterInfo0_Original.icon = "filtericon/OR.png";
      filterInfo0_Original.lutPath = "";
      filterInfo0_Original.resType = ResType.ASSET;
      commonFilters.add(filterInfo0_Original);

      FilterInfo filterInfo1 = new FilterInfo();
      filterInfo1.id = 10001;
      filterInfo1.name = "01";
      filterInfo1.icon = "filtericon/01.png";
      filterInfo1.lutPath = "analogFilter/59.png";
      filterInfo1.resType = ResType.ASSET;
      commonFilters.add(filterInfo1);


      FilterInfo filterInfo2 = new FilterInfo();
      filterInfo2.id = 10002;
      filterInfo2.name = "02";
      filterInfo2.icon = "filtericon/02.png";
      filterInfo2.lutPath = "analogFilter/165.png";
      filterInfo2.resType = ResType.ASSET;
      commonFilters.add(filterInfo2);


      FilterInfo filterInfo3 = new FilterInfo();
      filterInfo3.id = 10003;
      filterInfo3.name = "03";
      filterInfo3.icon = "filtericon/03.png";
      filterInfo3.lutPath = "analogFilter/166.png";
      filterInfo3.resType = ResType.ASSET;
      commonFilters.add(filterInfo3);


      FilterInfo filterInfo4 = new FilterInfo();
      filterInfo4.id = 10004;
      filterInfo4.name = "04";
      filterInfo4.icon = "filtericon/04.png";
      filterInfo4.lutPath = "analogFilter/167.png";
      filterInfo4.resType = ResType.ASSET;
      commonFilters.add(filterInfo4);


      FilterInfo filterInfo5 = new FilterInfo();
      filterInfo5.id = 10005;
      filterInfo5.name = "05";
      filterInfo5.icon = "filtericon/05.png";
      filterInfo5.lutPath = "analogFilter/171.png";
      filterInfo5.resType = ResType.ASSET;
      commonFilters.add(filterInfo5);


      FilterInfo filterInfo6 = new FilterInfo();
      filterInfo6.id = 10006;
      filterInfo6.name = "06";
      filterInfo6.icon = "filtericon/06.png";
      filterInfo6.lutPath = "analogFilter/193.png";
      filterInfo6.resType = ResType.ASSET;
      commonFilters.add(filterInfo6);


      FilterInfo filterInfo7 = new FilterInfo();
      filterInfo7.id = 10007;
      filterInfo7.name = "07";
      filterInfo7.icon = "filtericon/07.png";
      filterInfo7.lutPath = "analogFilter/169.png";
      filterInfo7.resType = ResType.ASSET;
      commonFilters.add(filterInfo7);


      FilterInfo filterInfo8 = new FilterInfo();
      filterInfo8.id = 10008;
      filterInfo8.name = "08";
      filterInfo8.icon = "filtericon/08.png";
      filterInfo8.lutPath = "analogFilter/170.png";
      filterInfo8.resType = ResType.ASSET;
      commonFilters.add(filterInfo8);


      FilterInfo filterInfo9 = new FilterInfo();
      filterInfo9.id = 10009;
      filterInfo9.name = "09";
      filterInfo9.icon = "filtericon/09.png";
      filterInfo9.lutPath = "analogFilter/172.png";
      filterInfo9.resType = ResType.ASSET;
      commonFilters.add(filterInfo9);

      FilterInfo filterInfo10 = new FilterInfo();
      filterInfo10.id = 10010;
      filterInfo10.name = "10";
      filterInfo10.icon = "filtericon/10.png";
      filterInfo10.lutPath = "analogFilter/173.png";
      filterInfo10.resType = ResType.ASSET;
      commonFilters.add(filterInfo10);

    }
    else if(localPckName.equalsIgnoreCase("com.brinedor.palette.nara")){
      // Follows the same pattern as the branch above, with ids offset by 100 and its own lookup
      // images. The icon files and names are the same as in the branch above.
      FilterInfo fil101 = new FilterInfo();
      fil101.id = 10100;
      fil101.name = "OR";
      fil101.icon = "filtericon/OR.png";
      fil101.lutPath = "";
      fil101.resType = ResType.ASSET;
      commonFilters.add(fil101);

      FilterInfo fil102 = new FilterInfo();
      fil102.id = 10101;
      fil102.name = "01";
      fil102.icon = "filtericon/01.png";
      fil102.lutPath = "analogFilter/174.png";
      fil102.resType = ResType.ASSET;
      commonFilters.add(fil102);

      FilterInfo fil103 = new FilterInfo();
      fil103.id = 10102;
      fil103.name = "02";
      fil103.icon = "filtericon/02.png";
      fil103.lutPath = "analogFilter/175.png";
      fil103.resType = ResType.ASSET;
      commonFilters.add(fil103);

      FilterInfo fil104 = new FilterInfo();
      fil104.id = 10103;
      fil104.name = "03";
      fil104.icon = "filtericon/03.png";
      fil104.lutPath = "analogFilter/176.png";
      fil104.resType = ResType.ASSET;
      commonFilters.add(fil104);

      FilterInfo fil105 = new FilterInfo();
      fil105.id = 10104;
      fil105.name = "04";
      fil105.icon = "filtericon/04.png";
      fil105.lutPath = "analogFilter/177.png";
      fil105.resType = ResType.ASSET;
      commonFilters.add(fil105);

      FilterInfo fil106 = new FilterInfo();
      fil106.id = 10105;
      fil106.name = "05";
      fil106.icon = "filtericon/05.png";
      fil106.lutPath = "analogFilter/182.png";
      fil106.resType = ResType.ASSET;
      commonFilters.add(fil106);

      FilterInfo fil107 = new FilterInfo();
      fil107.id = 10106;
      fil107.name = "06";
      fil107.icon = "filtericon/06.png";
      fil107.lutPath = "analogFilter/164.png";
      fil107.resType = ResType.ASSET;
      commonFilters.add(fil107);

      FilterInfo fil108 = new FilterInfo();
      fil108.id = 10107;
      fil108.name = "07";
      fil108.icon = "filtericon/07.png";
      fil108.lutPath = "analogFilter/178.png";
      fil108.resType = ResType.ASSET;
      commonFilters.add(fil108);

      FilterInfo fil109 = new FilterInfo();
      fil109.id = 10108;
      fil109.name = "08";
      fil109.icon = "filtericon/08.png";
      fil109.lutPath = "analogFilter/179.png";
      fil109.resType = ResType.ASSET;
      commonFilters.add(fil109);

      FilterInfo fil110 = new FilterInfo();
      fil110.id = 10109;
      fil110.name = "09";
      fil110.icon = "filtericon/09.png";
      fil110.lutPath = "analogFilter/180.png";
      fil110.resType = ResType.ASSET;
      commonFilters.add(fil110);

      FilterInfo fil111 = new FilterInfo();
      fil111.id = 10110;
      fil111.name = "10";
      fil111.icon = "filtericon/10.png";
      fil111.lutPath = "analogFilter/181.png";
      fil111.resType = ResType.ASSET;
      commonFilters.add(fil111);

    }
    else if(localPckName.equalsIgnoreCase("com.brinedor.palette.tiffany") || localPckName.equalsIgnoreCase("com.brinedor.tiffany.palette")){
      FilterInfo fil201 = new FilterInfo();
      fil201.id = 10200;
      fil201.name = "OR";
      fil201.icon = "filtericon/OR.png";
      fil201.lutPath = "";
      fil201.resType = ResType.ASSET;
      commonFilters.add(fil201);

      FilterInfo fil202 = new FilterInfo();
      fil202.id = 10201;
      fil202.icon = "filtericon/01.png";
      fil202.name = "01";
      fil202.lutPath = "analogFilter/183.png";
      fil202.resType = ResType.ASSET;
      commonFilters.add(fil202);


      FilterInfo fil203 = new FilterInfo();
      fil203.id = 10202;
      fil203.icon = "filtericon/02.png";
      fil203.name = "02";
      fil203.lutPath = "analogFilter/184.png";
      fil203.resType = ResType.ASSET;
      commonFilters.add(fil203);


      FilterInfo fil204 = new FilterInfo();
      fil204.id = 10203;
      fil204.icon = "filtericon/03.png";
      fil204.name = "03";
      fil204.lutPath = "analogFilter/185.png";
      fil204.resType = ResType.ASSET;
      commonFilters.add(fil204);


      FilterInfo fil205 = new FilterInfo();
      fil205.id = 10204;
      fil205.icon = "filtericon/04.png";
      fil205.name = "04";
      fil205.lutPath = "analogFilter/186.png";
      fil205.resType = ResType.ASSET;
      commonFilters.add(fil205);


      FilterInfo fil206 = new FilterInfo();
      fil206.id = 10205;
      fil206.icon = "filtericon/05.png";
      fil206.name = "05";
      fil206.lutPath = "analogFilter/192.png";
      fil206.resType = ResType.ASSET;
      commonFilters.add(fil206);


      FilterInfo fil207 = new FilterInfo();
      fil207.id = 10206;
      fil207.icon = "filtericon/06.png";
      fil207.name = "06";
      fil207.lutPath = "analogFilter/187.png";
      fil207.resType = ResType.ASSET;
      commonFilters.add(fil207);


      FilterInfo fil208 = new FilterInfo();
      fil208.id = 10207;
      fil208.icon = "filtericon/07.png";
      fil208.name = "07";
      fil208.lutPath = "analogFilter/188.png";
      fil208.resType = ResType.ASSET;
      commonFilters.add(fil208);


      FilterInfo fil209 = new FilterInfo();
      fil209.id = 10208;
      fil209.icon = "filtericon/08.png";
      fil209.name = "08";
      fil209.lutPath = "analogFilter/189.png";
      fil209.resType = ResType.ASSET;
      commonFilters.add(fil209);


      FilterInfo fil210 = new FilterInfo();
      fil210.id = 10209;
      fil210.icon = "filtericon/09.png";
      fil210.name = "09";
      fil210.lutPath = "analogFilter/190.png";
      fil210.resType = ResType.ASSET;
      commonFilters.add(fil210);

      // Last entry of this branch. A further filter here would need the next id in this block plus
      // its own icon and lookup path.
      FilterInfo fil211 = new FilterInfo();
      fil211.id = 10210;
      fil211.icon = "filtericon/10.png";
      fil211.name = "10";
      fil211.lutPath = "analogFilter/191.png";
      fil211.resType = ResType.ASSET;
      commonFilters.add(fil211);

    }


  }

}
