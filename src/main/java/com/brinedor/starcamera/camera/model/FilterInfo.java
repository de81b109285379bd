/*
 * Describes one filter: localized names, icon and lookup-image paths, resource kind and owning
 * group id, marked Serializable like its group.
 */
package com.brinedor.starcamera.camera.model;

import java.io.Serializable;

//滤镜信息
public class FilterInfo implements Serializable {
  /**
   * Has no default, so it stays null unless set.
   */
  public ResType resType;
  public String name = "";//滤镜名字
  public String name_cn = "";//滤镜名字-中文
  public String name_tw = "";//滤镜名字-台湾
  
  public String icon = "";//滤镜图标，资源类型的路径，如"filtericon/OR.png"
  public String smallIcon = "";
  public String picPath;//滤镜路径
  public int type;
  public int id; //滤镜id，跟滤镜组没有关系
  public int groupId;//分组id
  public String lutPath; //滤镜使用的颜色查找贴图
  public boolean isFavorite = false;// 是否收藏
}
