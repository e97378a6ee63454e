/*
 * One character's on-screen rectangle, its text offset and the ids of the marks drawn over it.
 * actionIdByType picks one of those ids by display type.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.graphics.Rect;

public class WordRect {

  public Rect rect;
  public Rect lineRect;
  public Rect askRect;
  public String waveId;
  public String labelId;
  public String lineId;
  public String ImportantId;
  public String AskId;
  public boolean used;
  public boolean isAskEnd;
  public boolean isLineEnd;
  public int wordOffSet; // 方便取文字

  /**
   * Codes 2, 3, 4 and 8 return waveId, ImportantId, lineId and AskId; any other code returns null.
   */
  public String actionIdByType(int displayType) {
    switch (displayType) {
      case 2:
        return waveId;
      case 3:
        return ImportantId;
      case 4:
        return lineId;
      case 8:
        return AskId;
    }
    return null;
  }

  public WordRect(String labelId, Rect rect, int wordOffSet) {
    this.rect = rect;
    this.labelId = labelId;
    this.wordOffSet = wordOffSet;
  }

}
