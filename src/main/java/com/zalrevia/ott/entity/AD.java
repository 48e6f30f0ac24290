/*
 * Serializable advertisement record holding a description, a unit id and an icon URL, plus a
 * BeanImage telling the image loader where to fetch and store the icon.
 */
package com.zalrevia.ott.entity;

import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.string.UtilFileName;

import java.io.Serializable;

public class AD implements Serializable {
	private static final long serialVersionUID = 34873028364895L;
	private String description;
	private String unitId;
	private String iconUrl;
	
	private BeanImage bean;
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		// Every call builds a new bean whose local file name is derived from the URL and whose
		// placeholder is the default image, so a bean passed to setBean earlier is replaced.
		bean = new BeanImage();
		bean.setImgUrl(iconUrl);
		bean.setLocalPath(UtilFileName.getImgFileName(bean));
		bean.setDefaultDrawAbleID(R.drawable.img_default);
	}

	public BeanImage getBean() {
		return bean;
	}

	public void setBean(BeanImage bean) {
		this.bean = bean;
	}
	
}
