/*
 * A record of five string fields, each starting empty rather than null, tied to its parent
 * TreeNode.
 */
package com.pf.track;

public final class PlayerInfo {
   public String id;
   public String name;
   public String type;
   public String value;
   public String extra;
   final TreeNode parent;

   public PlayerInfo(TreeNode parent) {
      this.parent = parent;
      this.id = "";
      this.name = "";
      this.type = "";
      this.value = "";
      this.extra = "";
   }
}
