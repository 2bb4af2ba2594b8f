/*
 * Wraps a count string and a List of HotChannelInfo. Navbar holds the same pair, but this class is
 * not Serializable and accepts any List implementation.
 */
package com.obrilor.integrator.phone.domain;

import java.util.List;

public class HotChannelJson extends BaseJsonBean {
	private String total_number;
	private List<HotChannelInfo> list;
	
	public String getTotal_number() {
		return total_number;
	}
	public void setTotal_number(String total_number) {
		this.total_number = total_number;
	}
	public List<HotChannelInfo> getList() {
		return list;
	}
	public void setList(List<HotChannelInfo> list) {
		this.list = list;
	}


	@Override
	public String toString() {
		return "ChannelInfoJson [total_number=" + total_number + ", list="
				+ list + "]";
	}
}
