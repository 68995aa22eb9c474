/*
 * Splits a list into consecutive chunks, each copied into a new ArrayList.
 */
package com.dranetec.library.internal.common.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtility {

    /**
     * Every chunk has n items except possibly the last: 5 items with n of 3 give sizes 3 and 2,
     * and an empty list gives no chunks. n must be positive.
     */
    public static <T> List<List<T>> partition(
            List<T> collection, int n) {
        List<List<T>> subCollections = new ArrayList<>();
        int i = 0;
        int N = collection.size();
        while (true) {
            if(i >= N){
                break;
            }
            subCollections.add(new ArrayList(collection.subList(i, Math.min(N,
                    i+n))));
            i += n;
        }
        return subCollections;
    }

}
