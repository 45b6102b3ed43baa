/*
 * List that also carries a timestamp tag and a string key, both given default values on
 * construction.
 */
package com.Telnorex.custom;

import java.util.ArrayList;
import java.util.Date;

public class TagList <A> extends ArrayList<A> {

     private long tag;
     private String key;

     public TagList() {
         tag = Long.MAX_VALUE;
         key = "";
     }

     public String getKey() {
         return key;
     }

     public long getTag() {
         return tag;
     }

     public long getTagDate() {
          long time = new Date().getTime();
          // 1500 * 60 is 90000 ms (90 seconds); with the default Long.MAX_VALUE the difference is
          // negative, so the tag is returned.
          if(time - tag < 1500 * 60) {
              return tag;
          }
          return 0;
     }

 }
