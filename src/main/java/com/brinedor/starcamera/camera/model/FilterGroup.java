/*
 * Describes a filter package: localized names and descriptions, icons, download address, unlock
 * flags and its list of filters, marked Serializable so an instance can be written out whole.
 * generateSelfFavoriteGroup turns an existing instance into the favorites group.
 */
package com.brinedor.starcamera.camera.model;

import java.io.Serializable;
import java.util.ArrayList;

//滤镜包信息
public class FilterGroup implements Serializable {
  private static final int FavoriteId = 10080;//收藏滤镜包id
  public int groupId;//id
  public String groupName;//包名
  public String groupName_cn;//包名-中文
  public String groupName_tw;//包名-台湾
  public String description;//显示的滤镜包描述
  public String description_cn;//显示的滤镜包描述-中文
  public String description_tw;//显示的滤镜包描述-台湾
  public String smallIcon;//滤镜包按钮图标
  public String bigIcon;//滤镜包按钮图标
  public String groupZipUrl = "";//整个滤镜包的url地址，收藏分组为空
  public ResType resType = ResType.ASSET;
  public boolean needRate = false;//解锁是否需要评分
  public boolean needBuy = false;//是否需要购买
  public ArrayList<FilterInfo> filterInfos = new ArrayList<FilterInfo>();//滤镜列表
  public String minVer;
  public String skuId;//内购商品id
  public String filterShowIconForBuy;

    //收藏分组
  public void generateSelfFavoriteGroup() {
    // Overwrites the identity and flags in place but keeps any filters already in filterInfos.
    // needBuy, the icons and the descriptions are left as they were.
    groupId = FavoriteId;
    groupName = "Favorite";
    groupName_cn = "收藏";
    groupName_tw = "收藏";
    resType = ResType.ASSET;
    needRate = false;
    groupZipUrl = "";
    if (null == filterInfos) {
      filterInfos = new ArrayList<FilterInfo>();
    }
  }
}
