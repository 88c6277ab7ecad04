/*
 * Node operations that do nothing here: the setters and addChild ignore their arguments, and every
 * query method returns false.
 */
package com.pf.track;

import java.util.List;
import java.util.Map;

public class TreeNode {
   public void setLabel(String label) {
   }

   public void setEntries(List<PlayerInfo> entries) {
   }

   public void setOptions(Map<String, String> options) {
   }

   public boolean hasChild(TreeNode child) {
      return false;
   }

   public boolean hasChildNamed(String name, TreeNode child) {
      return false;
   }

   public boolean matches(String key, String value) {
      return false;
   }

   public void addChild(TreeNode child) {
   }
}
