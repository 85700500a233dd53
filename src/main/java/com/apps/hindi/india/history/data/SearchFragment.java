/*
 * Value holder pairing a section and a chapter by title and by index, with all four fields public
 * and set once in the constructor.
 */
package com.apps.hindi.india.history.data;

public class SearchFragment {
     public String sectionTitle;
     public String chapterTitle;
     public int sectionIndex;
     public int chapterIndex;

     public SearchFragment(String sectionTitle, String chapterTitle,int sectionIndex,int chapterIndex) {
        this.sectionTitle = sectionTitle;
        this.sectionIndex = sectionIndex;
        this.chapterTitle = chapterTitle;
        this.chapterIndex = chapterIndex;
      }
 }
