package com.welnozo.dash.android.utils;

public class StringMatcher {
  public static boolean match(String src, String target) {
    boolean isMatch = false;
    if ((null != src) && (null != target)) {
      int srcIndex = 0; // used for source string
      int targetIndex = 0; // used for target string
      if (target.length() <= src.length()) {
        while (targetIndex < target.length()) {
          if (isKorean(src.charAt(srcIndex)) && isInitialSound(target.charAt(targetIndex))) {
            // korean match
          } else if (target.charAt(targetIndex) == src.charAt(srcIndex)) {
            // not korean case
            srcIndex++;
            targetIndex++;
          } else {
            // not matched case.
            if (targetIndex > 0) {
              // if not matched case, there was a previous matched char.
              // so restart from the char after where that match began.
              srcIndex -= targetIndex;
              targetIndex = 0;
            }
            srcIndex++;
          }
          if ((srcIndex >= src.length()) || (targetIndex >= target.length())) {
            break;
          }
        }
        if (targetIndex == target.length()) {
          isMatch = true;
        }
      }
    }
    return isMatch;
  }

  private static boolean isKorean(char ch) {
    return false;
  }

  private static boolean isInitialSound(char ch) {
    return false;
  }
}
