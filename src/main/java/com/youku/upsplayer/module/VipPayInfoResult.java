/*
 * A Parcelable bag of purchase and display fields: links, icons, descriptions, product and price
 * values, plus a nested PayScene. The no-arg constructor pre-fills the strings so readers get ""
 * instead of null.
 */
package com.youku.upsplayer.module;

import android.os.Parcel;
import android.os.Parcelable;

public class VipPayInfoResult  implements Parcelable {
	
	 public int islogin;
	 public String tcode;
	 //是否是定向商品
	 public int link_jump_type;
	 
	 /**
	  * 电影票张数
	  */
	 public int movie_ticket_num;
	 
	 /**
	  * 交互流程模板
	  */
	 public int display_template;
	 
	 public String service_desc;
	 public String play_bar_link;
	 public String ext_buy_link;
	 public String showname;
	 public String tab_ext_desc;
	 public String show_vthumburl;
	 public String play_bar_desc;
	 public String play_small_icon;
	 public String play_big_icon;
	 public String product_name;
	 public String product_desc;
	 public String qrcodeid_link;
	 //限时限免退出提示语
	 public String ext_buy_desc;
	 //限时限免退出进入播放页提示语	
	 public String buy_desc;
	 public String play_bar_link_text;
	 public String buy_link;
     /**
      * For example, a value of 1500 means 15.00 in whole currency units.
      */
     public int vod_price; //普通商品价格（单位：分）
	 public int discount_vod_price;//限时限免的书品价格(单位 分)
	 public PayScene pay_scenes;//由于订购状态的变化引起的url拼装部分变化
	 /**
	  * endtime is the one String the no-arg constructor leaves null, alongside the pay_scenes
	  * object.
	  */
	 public String endtime;
	 //商品属性
	 public int product;
	 public int permit_duration;
	 public int describeContents() {
		 return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {

    }
    
    /**
     * Instances built here keep Java defaults, so their strings are null rather than the empty
     * strings the no-arg constructor sets.
     */
    public VipPayInfoResult(Parcel parcel) {

    }
    
    public static final Parcelable.Creator<VipPayInfoResult> CREATOR = new Parcelable.Creator<VipPayInfoResult>() {
        public VipPayInfoResult createFromParcel(Parcel parcel) {
            return new VipPayInfoResult(parcel);
        }

        public VipPayInfoResult[] newArray(int size) {
            return new VipPayInfoResult[size];
        }
    };
    
	/**
	 * Seventeen String fields are set to "", every one except endtime, while all int fields stay
	 * 0.
	 */
	public VipPayInfoResult(){
		service_desc = "";
        play_bar_link = "";
        ext_buy_link = "";
        tcode = "";
        showname = "";
        tab_ext_desc = "";
        show_vthumburl = "";
        play_bar_desc = "";
        play_small_icon = "";
        play_big_icon = "";
        product_name = "";
        product_desc = "";
        qrcodeid_link = "";
        ext_buy_desc = "";
        buy_desc = "";
        play_bar_link_text = "";
        buy_link = "";
	}
	
}
