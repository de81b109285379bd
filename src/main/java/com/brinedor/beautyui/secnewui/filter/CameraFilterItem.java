/*
 * Serializable record describing one camera filter. It holds display names, an icon path, the
 * filter type and level, colours, and selection and display flags. The constructor gives the
 * strings empty values and the colours -1, and copy takes over only part of another item's fields.
 */
package com.brinedor.beautyui.secnewui.filter;

import java.io.Serializable;

import com.brinedor.starcamera.commonview.EnumState;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

public class CameraFilterItem implements Serializable {

	public String filterName;
	public String filterName_cn;
	public String filterName_cn_zh;
	public String iconPath;
	public boolean isNeedShow;
	public boolean needSetLevel;
	public float filterLevel;
	public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;

	public boolean isShowLevel;
	public int unSelColor;
	public int selColor;

	/**
	 * Every new item starts unselected, with the COMMON filter state and the SOFT_1 soften level,
	 * unless these are changed later.
	 */
	public boolean isSelected = false;
	public EnumState.FilterState filterstate = EnumState.FilterState.COMMON;
	public EnumState.CamSoftState softenStatus = EnumState.CamSoftState.SOFT_1;
	public boolean isBaffle, isRecommented, hasBlur, hasVignette;
	public int groupType;

	/**
	 * The strings are set to empty so copy and other callers can read them without getting null.
	 * filterType has no value set here, so it stays null.
	 */
	public CameraFilterItem() {
		filterLevel = 0;
		filterName = "";
		filterName_cn = "";
		iconPath = "";
		filterName_cn_zh = "";
		isNeedShow = true;
		needSetLevel = true;
		unSelColor = -1;
		selColor = -1;
	}

	/**
	 * Only the name, icon path, type, level and two colours are copied. The Chinese names, flags,
	 * states and groupType keep their current values. If other.filterName or other.iconPath is
	 * null, new String throws a NullPointerException.
	 */
	public void copy(CameraFilterItem other) {
		filterName = new String(other.filterName);
		iconPath = new String(other.iconPath);
		filterType = other.filterType;
		filterLevel = other.filterLevel;
		unSelColor = other.unSelColor;
		selColor = other.selColor;

	}
}
