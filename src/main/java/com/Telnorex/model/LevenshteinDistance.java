/*
 * Edit-distance helpers. computeLevenshteinDistance fills a dynamic-programming table of insert,
 * delete and substitute costs, and getBestString uses it to pick the candidate closest to a query,
 * ignoring case.
 */
package com.Telnorex.model;

import java.util.ArrayList;
import java.util.List;

public class LevenshteinDistance {

    public static int computeLevenshteinDistance(String str1, String str2){

        // distance[i][j] holds the edits between the first i characters of str1 and the first j of
        // str2. Row 0 and column 0 are the costs from an empty string. Time and memory grow with
        // length1 × length2.
        int[][] distance = new int[str1.length() + 1][str2.length() + 1];

        for (int i = 0; i <= str1.length(); i++) {
            distance[i][0] = i;
        }

        for (int j = 1; j <= str2.length(); j++) {
            distance[0][j] = j;
        }

        for (int i = 1; i <= str1.length(); i++){
            for (int j = 1; j <= str2.length(); j++) {
                // Takes the cheapest of a deletion, an insertion, or a match or substitution. For
                // example, "chat" against "chut" ends at 1.
                distance[i][j] = minimum(distance[i - 1][j] + 1,
                        distance[i][j - 1] + 1, distance[i - 1][j - 1]
                                + ((str1.charAt(i - 1) == str2.charAt(j - 1)) ? 0 : 1));
            }
        }
        return distance[str1.length()][str2.length()];
    }

    public static String getBestString(String str, List<String> strings){

        int min_index = -1;
        // The strict < keeps the first of several equal distances, and a candidate 1000 or more
        // edits away is never chosen.
        int min_distance = 1000;
        List<Integer> distances = new ArrayList<>();
        for (int i = 0; i<strings.size(); i++){
            distances.add(computeLevenshteinDistance(str.toUpperCase(),strings.get(i).toUpperCase()));
        }

        for(int i = 0; i < distances.size(); i++){
            if (distances.get(i) < min_distance){
                min_distance = distances.get(i);
                min_index = i;
            }
        }

        // Null is returned for an empty list, or when every candidate is 1000 or more edits away.
        if (min_index == -1){
            return null;
        }

        return strings.get(min_index);
    }

    private static int minimum(int a, int b, int c){

        return Math.min(Math.min(a, b), c);

    }

}
