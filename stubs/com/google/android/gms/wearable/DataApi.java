// Stands in for Google Play services' DataApi: keeps the data items put, one per path, as the watch would see them.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataApi {

    public final Map<String, DataMap> items = new ConcurrentHashMap<>();

    public PendingResult<Status> putDataItem(GoogleApiClient client, PutDataRequest request) {
        items.put(request.path, request.dataMap);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
