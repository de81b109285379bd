/*
 * Shows a template thumbnail in a fixed 60x80 dp cell. init inflates the layout, colours the icon
 * and fixes the cell size. setTemplate then scales the icon's container to the template's aspect
 * ratio and centres it inside a 5 dp inset. Selection switches the icon stroke between white and
 * the normal line colour.
 */
package com.brinedor.starcamera.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.pintu.PTTemplateIcon;

import unnamed.DensityUtils;
import unnamed.TemplateGroup;

public class CameraFrameItemView extends FrameLayout {

    private FrameLayout mContainer;
    private PTTemplateIcon templateIcon;

    private int viewW;
    private int viewH;

    public CameraFrameItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CameraFrameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_camera_frame_item, this, true);
        mContainer = (FrameLayout) findViewById(R.id.container);

        templateIcon = (PTTemplateIcon) findViewById(R.id.template);

        templateIcon.setBgColor(getResources().getColor(R.color.black_transparent_50));
        templateIcon.setStrokeColor(getResources().getColor(R.color.template_line_color));
        mContainer.setBackgroundColor(getResources().getColor(R.color.transparent));

        // The fit in setTemplate uses these fixed sizes, not the size the layout measures.
        viewW = DensityUtils.dpToPx(getContext(), 60);
        viewH = DensityUtils.dpToPx(getContext(), 80);


    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // An opaque white stroke marks the selected cell.
            templateIcon.setStrokeColor(0xffffffff);
        } else {
            templateIcon.setStrokeColor(getResources().getColor(R.color.template_line_color));
        }
    }

    public TemplateGroup getTemplate() {
        return templateIcon.getTemplate();
    }

    public void setTemplate(TemplateGroup template) {
        int padding = DensityUtils.dpToPx(getContext(), 5);
        // Ratios are width over height; at 3 px per dp the inner box is 150x210, about 0.714.
        float viewRatio = (float) (viewW - padding * 2) / (viewH - padding * 2);
        float templateRatio = template.ratio;

        int width = viewW - padding * 2;
        // The default fills the width, so a square template (ratio 1) gives 150x150.
        int height = (int) ((viewW - padding * 2) / templateRatio);
        // A template narrower than the box, such as ratio 0.5, fills the height instead, giving
        // 105 wide by 210 tall.
        if (templateRatio < viewRatio) {  //高占满
            height = viewH - padding * 2;
            width = (int) ((viewH - padding * 2) * templateRatio);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.width = width;
        params.height = height;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Both margins add one padding, so the container is centred in the cell.
        params.leftMargin = (viewW - padding * 2 - width) / 2 + padding;
        // For the square case this gives leftMargin 15 and topMargin (210 - 150) / 2 + 15 = 45.
        params.topMargin = (viewH - padding * 2 - height) / 2 + padding;
        mContainer.setLayoutParams(params);

        templateIcon.setTemplate(template);

    }
}
