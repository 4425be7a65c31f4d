/*
 * Describes a mode by id, name, host, panel format and map style, and is Serializable.
 */
package cn.hz.ycqy.wonderlens.bean;

import android.os.Parcel;

import java.io.Serializable;

public class ModeBean implements Serializable {

	public int id;
	public String name;
	public String host;
	public String panelFormat;
	public String mapStyle;

	public ModeBean() {
	}

	/**
	 * Reads id, name, host, panelFormat, mapStyle in that order; whatever wrote the parcel must
	 * use that exact order.
	 */
	protected ModeBean(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.host = in.readString();
		this.panelFormat = in.readString();
		this.mapStyle = in.readString();
	}
}
