// Stand-in for the Baidu map SDK: start, end and bus strategy of a route to plan.
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {

    /**
     * Only bus_recommend_way; Baidu's enum also has time-first, fewer-transfers, less-walking and
     * no-subway strategies.
     */
    public enum EBusStrategyType {
        bus_recommend_way
    }

    String startName;
    LatLng startPoint;
    String endName;
    LatLng endPoint;
    EBusStrategyType busStrategyType;

    public RouteParaOption startName(String startName) {
        this.startName = startName;
        return this;
    }

    public RouteParaOption startPoint(LatLng startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public RouteParaOption endName(String endName) {
        this.endName = endName;
        return this;
    }

    public RouteParaOption endPoint(LatLng endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public RouteParaOption busStrategyType(EBusStrategyType busStrategyType) {
        this.busStrategyType = busStrategyType;
        return this;
    }
}
