// Stand-in for the Baidu map SDK: hands a transit route to the Baidu Map app by a baidumap:// Intent,
// and throws when no app takes it.
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {

    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        Uri.Builder uri = new Uri.Builder().scheme("baidumap").authority("map").path("direction")
                .appendQueryParameter("origin", place(option.startName, option.startPoint))
                .appendQueryParameter("destination", place(option.endName, option.endPoint))
                .appendQueryParameter("mode", "transit");
        if (option.busStrategyType != null) {
            uri.appendQueryParameter("sy", String.valueOf(option.busStrategyType.ordinal()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("Baidu Map app not installed");
        }
        context.startActivity(intent);
    }

    // "latlng:lat,lng|name:name" with a point, the bare name without one.
    private static String place(String name, LatLng point) {
        if (point == null) {
            return name;
        }
        return "latlng:" + point.latitude + "," + point.longitude + "|name:" + name;
    }
}
