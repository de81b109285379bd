/*
 * Filter list item that inflates its own layout and fills it from a FilterGroup. Glide loads the
 * icon from a web URL or from the app assets, and the name is picked by the device region. The
 * setters let callers set a local image, logo or text directly instead.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.camera.model.FilterGroup;
import com.bumptech.glide.Glide;

import unnamed.DensityUtils;

public class FilterLandView extends FrameLayout {

    private static final String TAG = "FilterLandView";

    private ImageView ivContent;
    private ImageView ivNew;
    private ImageView ivLOGO;
    private TextView tvName;

    public FilterLandView(Context context) {
        super(context);
        initSelf();
    }

    public FilterLandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSelf();
    }

    public FilterLandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSelf();
    }

    private void initSelf() {

        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this view makes the inflated item a child of this FrameLayout, so the
        // lookups below search inside it.
        layoutInflater.inflate(R.layout.filter_list_item_view, this, true);

        ivContent = (ImageView) this.findViewById(R.id.iv_content);
        ivNew = (ImageView) this.findViewById(R.id.iv_new);
        ivLOGO = (ImageView) this.findViewById(R.id.iv_style_logo);
        tvName = (TextView) this.findViewById(R.id.tv_name);
        // Shadow blur radius 5 with an offset of 5 right and 3 down, in the shadow_gray color.
        tvName.setShadowLayer(5.0f , 5.0f , 3.0f , getResources().getColor(R.color.shadow_gray));
    }

    public void handleFilterData(FilterGroup filterGroup){
        // Any exception from loading or setting text is printed and dropped, so the view may be
        // left partly updated.
        try {
            if (filterGroup != null){
                // A null or empty bigIcon leaves ivContent as it was.
                if(filterGroup.bigIcon != null && !filterGroup.bigIcon.isEmpty() ) {
                    if (filterGroup.bigIcon.startsWith("http")){
                        Glide.with(getContext())
                                .load(filterGroup.bigIcon)
                                .centerCrop()
                                .into(ivContent);
                    }else{
                        Glide.with(getContext())
                                .load(String.format("file:///android_asset/%s" , filterGroup.bigIcon))
                                .centerCrop()
                                .into(ivContent);
                    }

                }
                // Mainland is checked first, then Taiwan or Hong Kong; every other region uses
                // groupName.
                if (DensityUtils.isChineseMainland()){
                    tvName.setText(filterGroup.groupName_cn);
                }else if (DensityUtils.isTaiwanOrHongKong()){
                    tvName.setText(filterGroup.groupName_tw);
                } else{
                    tvName.setText(filterGroup.groupName);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setContentResource(int resId){
        ivContent.setImageResource(resId);
    }

    public void setStyleLogoResource(int resId){
        ivLOGO.setImageResource(resId);
    }

    public void setText(String name){
        tvName.setText(name);
    }

}
