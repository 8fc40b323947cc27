/*
 * Serializable result of a train search: a list of trains, a list of services, and the page, page
 * size, total and total-page values as strings.
 */
package com.vallanor.impay.train;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车次查询结果：车次列表、保险服务、分页
 */
public class BaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<ServiceInfo> Services;
	/**
	 * Paging values are text; a caller has to parse them before using them in arithmetic.
	 */
	private String TotalPage;
	private ArrayList<TrainInfo> TrainInfos;
	private String Page;
	private String PageSize;
	private String Total;

	public ArrayList<ServiceInfo> getServices() {
		return Services;
	}

	public void setServices(ArrayList<ServiceInfo> services) {
		Services = services;
	}

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

	public ArrayList<TrainInfo> getTrainInfos() {
		return TrainInfos;
	}

	public void setTrainInfos(ArrayList<TrainInfo> trainInfos) {
		TrainInfos = trainInfos;
	}

	/**
	 * Page, PageSize and Total have setters only.
	 */
	public void setPage(String page) {
		Page = page;
	}

	public void setPageSize(String pageSize) {
		PageSize = pageSize;
	}

	public void setTotal(String total) {
		Total = total;
	}
}
