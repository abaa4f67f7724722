/*
 * Acts as the shared settings and glue layer for the game: fixed screen, panel, tile and colour
 * values, thin accessors that forward to Common, Game, Input and the store, and the frame-timing
 * pair used by the main loop. initConfig first sets scaleFactor through resetFactors and then
 * registers eight purchasable items with Game.store, whose purchase counts loadUnlockFlags later
 * turns into Game unlock fields. beginFrame and endFrame share frameStartTime and must bracket
 * each frame's drawing, so that endFrame can measure the frame and sleep away the rest of a 70 ms
 * budget. getCostById maps a cost id to a value through the static costTable.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameConfig {
   /**
    * Starts at 1, but resetFactors sets it to 2 before buildPurchaseItems reads it in its
    * non-fixed branch as the seventh argument to each addItem call.
    */
   public static int scaleFactor = 1;
   /**
    * Starts at 2, and resetFactors sets it to 2 again, so its value does not change during
    * initConfig.
    */
   public static int baseFactor = 2;
   /**
    * Written by beginFrame and read by endFrame, so a frame's elapsed time is only meaningful when
    * endFrame follows a beginFrame call.
    */
   static long frameStartTime = 0L;
   /**
    * Indexed directly by getCostById, so valid ids run from 0 to 8; index 0 holds -1, and any
    * other id throws ArrayIndexOutOfBoundsException.
    */
   static int[] costTable = new int[]{-1, 2, 1, 3, 2, 3, 4, 2, 2};
   /**
    * Eight entries, with -1 in slot 0 in the same way as costTable.
    */
   static int[] previousJingYanId = new int[]{-1, 13, 3, 10, 15, 10, 2, 1};

   static String getSmsSignature() {
      return "Save59bmv_SMS_RS";
   }

   /**
    * Builds a new two-element label array on every call, so callers may modify the result without
    * affecting later calls.
    */
   static String[] getDialogButtons() {
      return new String[]{"\u786e\u8ba4", "\u53d6\u6d88"};
   }

   /**
    * Reads Common's field afresh on each call instead of caching it, so callers always see its
    * current value.
    */
   static int getWindowState() {
      return Common.windowState;
   }

   static int getCurrentIndex() {
      return Common.currentIndex;
   }

   static int getMaxItems() {
      return 100;
   }

   static String getNoteText() {
      return "";
   }

   static String getHintText() {
      return "";
   }

   static String getFooterText() {
      return "";
   }

   static String getTitle() {
      return Common.title;
   }

   static String getServiceNumber() {
      return "10661098";
   }

   /**
    * Performs no range check, so an index outside Game.store.values throws instead of returning a
    * default.
    */
   static int getDataValue(int index) {
      return Game.store.values[index];
   }

   /**
    * The order matters: resetFactors must run first, or buildPurchaseItems would pass the initial
    * scaleFactor of 1 instead of 2.
    */
   static void initConfig() {
      resetFactors();
      buildPurchaseItems();
   }

   private static void resetFactors() {
      scaleFactor = 2;
      baseFactor = 2;
   }

   /**
    * Registers items 1 to 8 with the shared store. Both branches pass the same ids, strings and
    * flags and differ only in the seventh argument: a literal 2 when Common.useFixedScale is set,
    * scaleFactor otherwise. Reached through initConfig, scaleFactor has just been set to 2, so
    * both branches register equal values. Items 1, 3 and 6 pass 1 as the fifth argument and the
    * rest pass 0. Item 6 alone passes 4 as the sixth argument. Some final strings contain a '|'
    * between two parts, and others are empty.
    */
   private static void buildPurchaseItems() {
      Store store = Game.store;
      if (Common.useFixedScale) {
         store.addItem(1, 13, new String[]{"\u5f00\u542f\u53cc\u500d\u7ecf\u9a8c\u3002\u8d60\u9001\u4e07\u80fd\u94a5\u5319\uff0c\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"\u83b7\u53d6\u4e24\u500d\u7ecf\u9a8c\u6210\u529f\uff0c\u83b7\u5f97\u4e07\u80fd\u94a5\u5319\uff0c\u8be5\u529f\u80fd\u5df2\u50a8\u5b58\uff0c\u91cd\u65b0\u6e38\u620f\u65f6\u65e0\u9700\u518d\u6b21\u8d2d\u4e70\u3002"}, 1, 2, 2, "\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650|\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70");
         store.addItem(2, 6, new String[]{"\u8d2d\u4e70\u91d1\u94b1\u793c\u5305\uff0c\u83b76000\u94f6\u4e24\uff0c\u8d60\u90013000\u94f6\u4e24\u3002"}, new String[]{"\u83b7\u5f97\u4e869000\u94f6\u4e24\u3002\u8bf7\u53ca\u65f6\u5b58\u6863\u3002"}, 0, 2, 2, "");
         store.addItem(3, 10, new String[]{"\u9a7e\u9a6d\u673a\u5173\u795e\u517d\u3001\u795e\u517d\u98de\u884c\u65e0\u89c6\u4e00\u5207\u969c\u788d\u7269\u3002\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"\u9a7e\u9a6d\u673a\u5173\u795e\u517d\u3002\u8be5\u529f\u80fd\u5df2\u50a8\u5b58\uff0c\u91cd\u65b0\u6e38\u620f\u65f6\u65e0\u9700\u518d\u6b21\u8d2d\u4e70\u3002"}, 1, 2, 2, "\u673a\u5173\u795e\u517d\u65e0\u6cd5\u53ec\u5524");
         store.addItem(4, 15, new String[]{"\u7acb\u523b\u8ba9\u5168\u4f53\u6210\u5458\u8fde\u5347\u4e09\u7ea7\u3002\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"\u5168\u4f53\u6210\u5458\u5df2\u5347\u4e09\u7ea7,\u8bf7\u5230\u72b6\u6001\u83dc\u5355\u4e2d\u67e5\u770b\u3002\u83b7\u5f972000\u94f6\u4e24\u3002\u8bf7\u53ca\u65f6\u5b58\u6863\u3002"}, 0, 2, 2, "\u89d2\u8272\u5747\u5347\u7ea7\u5c01\u9876|\u4e0d\u5fc5\u8d2d\u4e70");
         store.addItem(5, 10, new String[]{"\u4e7e\u5764\u4e00\u632a\uff0c\u4e94\u9b3c\u8fd0\u91d1\uff0c\u77ac\u95f4\u79d2\u6740\u5168\u90e8\u654c\u4eba\uff01\u4ec5\u9650\u672c\u6b21\uff0c\u63a8\u8350\u5bf9\u5f3a\u529b\u602a\u4f7f\u7528\u3002\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"\u4e7e\u5764\u4e00\u63b7\uff0c\u4e94\u9b3c\u706d\u5929\uff01"}, 0, 2, 2, "\u5f53\u524d\u64cd\u4f5c\u4e0d\u53ef\u7528");
         store.addItem(6, 1, new String[]{"\u662f\u5426\u6559\u8bad\u8fd9\u56a3\u5f20\u7684\u5c0f\u4e2b\u5934\uff0c\u8ba9\u5979\u6c38\u8fdc\u8bb0\u4f4f\u4f60\u7684\u5473\u9053\uff1f\u540e\u7eed\u5267\u60c5\u5168\u90e8\u5f00\u542f\uff0c\u521b\u9020\u5c5e\u4e8e\u4f60\u7684\u72ec\u4e00\u65e0\u4e8c\u6b66\u6797\u4e4b\u8def\uff0c\u6405\u4e71\u8fd9\u8840\u96e8\u8165\u98ce\u7684\u6df7\u6c8c\u6b66\u6797\uff0c\u8ba9\u5929\u4e0b\u7686\u5728\u4f60\u624b\u4e2d\uff01\uff01"}, new String[]{"\u540e\u7eed\u5267\u60c5\u5168\u90e8\u5f00\u542f\uff0c\u521b\u9020\u5c5e\u4e8e\u4f60\u7684\u6b66\u6797\u795e\u8bdd\uff01\u8be5\u529f\u80fd\u5df2\u50a8\u5b58\uff0c\u91cd\u65b0\u6e38\u620f\u65f6\u65e0\u9700\u518d\u6b21\u8d2d\u4e70\u3002"}, 1, 4, 4, "");
         store.addItem(7, 15, new String[]{"\u4f7f\u7528\u76f4\u5347\u6ee1\u7ea7\u529f\u80fd\uff0c\u7a81\u7834\u6280\u80fd\u7b49\u7ea7\u9650\u5236\uff0c\u5c06XX\u4fee\u70bc\u81f3\u9876\u7ea7\uff08\u9700\u6d88\u8017XXX\u94f6\u4e24\uff09\uff0c\u8fd4\u8fd8\u4fee\u70bc\u8be5\u6280\u80fd\u6d88\u8d39\u7684\u94f6\u4e24\u5e76\u8d60\u9001\u94f6\u4e24\uff0c\u8d85\u503c\u4f53\u9a8c\u3002\u8fd4\u8fd8XX\u94f6\u4e24\uff0c\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"XX\u6280\u80fd\u5347\u81f3\u6700\u9ad8\u7ea7\uff0c\u83b7\u5f97\u94f6\u4e24XX\u3002\u8bf7\u53ca\u65f6\u5b58\u6863\u3002"}, 0, 2, 2, "");
         store.addItem(8, 15, new String[]{"\u4f7f\u7528\u9876\u7ea7\u5f3a\u5316\u529f\u80fd\uff0c\u5c06XXX\u795e\u5668\u7acb\u523b\u5347\u81f3\u6700\u9ad8\u7ea7\uff08\u9700\u6d88\u8017XXX\u94f6\u4e24\uff09\uff0c\u8fd4\u8fd8\u4e4b\u524d\u5347\u7ea7\u8be5\u795e\u5668\u6d88\u8d39\u7684\u94f6\u4e24\u5e76\u8d60\u9001\u94f6\u4e24\u3002\u8fd4\u8fd8XX\u94f6\u4e24\uff0c\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"XX\u795e\u5668\u5347\u5230\u6700\u9ad8\u7ea7\uff0c\u83b7\u5f97\u94f6\u4e24XX\u3002\u8bf7\u53ca\u65f6\u5b58\u6863\u3002"}, 0, 2, 2, "");
      } else {
         store.addItem(1, 13, new String[]{"\u5f00\u542f\u53cc\u500d\u7ecf\u9a8c\u3002\u8d60\u9001\u4e07\u80fd\u94a5\u5319\uff0c\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"\u83b7\u53d6\u4e24\u500d\u7ecf\u9a8c\u6210\u529f\uff0c\u83b7\u5f97\u4e07\u80fd\u94a5\u5319\uff0c\u8be5\u529f\u80fd\u5df2\u50a8\u5b58\uff0c\u91cd\u65b0\u6e38\u620f\u65f6\u65e0\u9700\u518d\u6b21\u8d2d\u4e70\u3002"}, 1, 2, scaleFactor, "\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650|\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70");
         store.addItem(2, 6, new String[]{"\u8d2d\u4e70\u91d1\u94b1\u793c\u5305\uff0c\u83b76000\u94f6\u4e24\uff0c\u8d60\u90013000\u94f6\u4e24\u3002"}, new String[]{"\u83b7\u5f97\u4e869000\u94f6\u4e24\u3002\u8bf7\u53ca\u65f6\u5b58\u6863\u3002"}, 0, 2, scaleFactor, "");
         store.addItem(3, 10, new String[]{"\u9a7e\u9a6d\u673a\u5173\u795e\u517d\u3001\u795e\u517d\u98de\u884c\u65e0\u89c6\u4e00\u5207\u969c\u788d\u7269\u3002\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"\u9a7e\u9a6d\u673a\u5173\u795e\u517d\u3002\u8be5\u529f\u80fd\u5df2\u50a8\u5b58\uff0c\u91cd\u65b0\u6e38\u620f\u65f6\u65e0\u9700\u518d\u6b21\u8d2d\u4e70\u3002"}, 1, 2, scaleFactor, "\u673a\u5173\u795e\u517d\u65e0\u6cd5\u53ec\u5524");
         store.addItem(4, 15, new String[]{"\u7acb\u523b\u8ba9\u5168\u4f53\u6210\u5458\u8fde\u5347\u4e09\u7ea7\u3002\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"\u5168\u4f53\u6210\u5458\u5df2\u5347\u4e09\u7ea7,\u8bf7\u5230\u72b6\u6001\u83dc\u5355\u4e2d\u67e5\u770b\u3002\u83b7\u5f972000\u94f6\u4e24\u3002\u8bf7\u53ca\u65f6\u5b58\u6863\u3002"}, 0, 2, scaleFactor, "\u89d2\u8272\u5747\u5347\u7ea7\u5c01\u9876|\u4e0d\u5fc5\u8d2d\u4e70");
         store.addItem(5, 10, new String[]{"\u4e7e\u5764\u4e00\u632a\uff0c\u4e94\u9b3c\u8fd0\u91d1\uff0c\u77ac\u95f4\u79d2\u6740\u5168\u90e8\u654c\u4eba\uff01\u4ec5\u9650\u672c\u6b21\uff0c\u63a8\u8350\u5bf9\u5f3a\u529b\u602a\u4f7f\u7528\u3002\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"\u4e7e\u5764\u4e00\u63b7\uff0c\u4e94\u9b3c\u706d\u5929\uff01"}, 0, 2, scaleFactor, "\u5f53\u524d\u64cd\u4f5c\u4e0d\u53ef\u7528");
         store.addItem(6, 1, new String[]{"\u662f\u5426\u6559\u8bad\u8fd9\u56a3\u5f20\u7684\u5c0f\u4e2b\u5934\uff0c\u8ba9\u5979\u6c38\u8fdc\u8bb0\u4f4f\u4f60\u7684\u5473\u9053\uff1f\u540e\u7eed\u5267\u60c5\u5168\u90e8\u5f00\u542f\uff0c\u521b\u9020\u5c5e\u4e8e\u4f60\u7684\u72ec\u4e00\u65e0\u4e8c\u6b66\u6797\u4e4b\u8def\uff0c\u6405\u4e71\u8fd9\u8840\u96e8\u8165\u98ce\u7684\u6df7\u6c8c\u6b66\u6797\uff0c\u8ba9\u5929\u4e0b\u7686\u5728\u4f60\u624b\u4e2d\uff01\uff01"}, new String[]{"\u540e\u7eed\u5267\u60c5\u5168\u90e8\u5f00\u542f\uff0c\u521b\u9020\u5c5e\u4e8e\u4f60\u7684\u6b66\u6797\u795e\u8bdd\uff01\u8be5\u529f\u80fd\u5df2\u50a8\u5b58\uff0c\u91cd\u65b0\u6e38\u620f\u65f6\u65e0\u9700\u518d\u6b21\u8d2d\u4e70\u3002"}, 1, 4, scaleFactor, "");
         store.addItem(7, 15, new String[]{"\u4f7f\u7528\u76f4\u5347\u6ee1\u7ea7\u529f\u80fd\uff0c\u7a81\u7834\u6280\u80fd\u7b49\u7ea7\u9650\u5236\uff0c\u5c06XX\u4fee\u70bc\u81f3\u9876\u7ea7\uff08\u9700\u6d88\u8017XXX\u94f6\u4e24\uff09\uff0c\u8fd4\u8fd8\u4fee\u70bc\u8be5\u6280\u80fd\u6d88\u8d39\u7684\u94f6\u4e24\u5e76\u8d60\u9001\u94f6\u4e24\uff0c\u8d85\u503c\u4f53\u9a8c\u3002\u8fd4\u8fd8XX\u94f6\u4e24\uff0c\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"XX\u6280\u80fd\u5347\u81f3\u6700\u9ad8\u7ea7\uff0c\u83b7\u5f97\u94f6\u4e24XX\u3002\u8bf7\u53ca\u65f6\u5b58\u6863\u3002"}, 0, 2, scaleFactor, "");
         store.addItem(8, 15, new String[]{"\u4f7f\u7528\u9876\u7ea7\u5f3a\u5316\u529f\u80fd\uff0c\u5c06XXX\u795e\u5668\u7acb\u523b\u5347\u81f3\u6700\u9ad8\u7ea7\uff08\u9700\u6d88\u8017XXX\u94f6\u4e24\uff09\uff0c\u8fd4\u8fd8\u4e4b\u524d\u5347\u7ea7\u8be5\u795e\u5668\u6d88\u8d39\u7684\u94f6\u4e24\u5e76\u8d60\u9001\u94f6\u4e24\u3002\u8fd4\u8fd8XX\u94f6\u4e24\uff0c\u8d60\u90012000\u94f6\u4e24\u3002"}, new String[]{"XX\u795e\u5668\u5347\u5230\u6700\u9ad8\u7ea7\uff0c\u83b7\u5f97\u94f6\u4e24XX\u3002\u8bf7\u53ca\u65f6\u5b58\u6863\u3002"}, 0, 2, scaleFactor, "");
      }

   }

   /**
    * Passes all three arguments straight to Common.splitText and adds no handling of its own.
    */
   static String[] splitText(String text, char separator, int maxWidth) {
      return Common.splitText(text, separator, maxWidth);
   }

   static int getScreenWidth() {
      return 320;
   }

   static int getScreenHeight() {
      return 240;
   }

   static boolean isPaused() {
      return Input.isPaused();
   }

   static Graphics getGraphics() {
      return Game.graphics;
   }

   /**
    * Stamps the start time before Input.beginFrame, so input processing counts toward the 70 ms
    * frame budget that endFrame enforces.
    */
   static Graphics beginFrame() {
      frameStartTime = System.currentTimeMillis();
      Input.beginFrame();
      return getGraphics();
   }

   // Keeps each frame at least 70 ms long.
   static void endFrame() {
      // Flushing happens before the time is measured, so the flush is also included in the frame.
      // For example, a frame that took 25 ms sleeps 45 ms, and one that took 80 ms does not sleep
      // at all.
      Input.endFrame();
      Game.canvas.flush();
      long frameTime = System.currentTimeMillis() - frameStartTime;
      if (frameTime < 70L) {
         Game.sleep(70L - frameTime);
      }

   }

   static int getPressedKeys() {
      return Input.pressedKeys;
   }

   static boolean isActionKeyDown() {
      return Input.isKeyDown(Input.FIRE);
   }

   static boolean isAnyKeyPressed() {
      return Input.isAnyKeyPressed();
   }

   static boolean isKeyPressed(int key) {
      return Input.isKeyPressed(key);
   }

   static boolean isTrialMode() {
      return false;
   }

   static void setFullScreen(boolean fullScreen) {
      Game.canvas.setFullScreenMode(fullScreen);
   }

   static int getDifficulty() {
      return 1;
   }

   static int getTileSize() {
      return 16;
   }

   static int getPlayerCount() {
      return 2;
   }

   static void loadUnlockFlags() {
      // The multiplier is one more than the purchase count for item 1: no purchases give 1, and
      // one purchase gives 2. The remaining fields only check whether a count is above zero.
      Game.expMultiplier = Game.store.purchaseCounts[1] + 1;
      Game.beastUnlocked = Game.store.purchaseCounts[3] > 0;
      Game.doubleExpUnlocked = Game.store.purchaseCounts[1] > 0;
      // Stored as an int flag, 1 or 0, rather than a boolean like the two fields above.
      Game.storyUnlocked = Game.store.purchaseCounts[6] > 0 ? 1 : 0;
   }

   static int getStartIndex() {
      return 0;
   }

   static int getWhiteColor() {
      // 16777215 is 0xFFFFFF, meaning all RGB channels are at full intensity, which matches the
      // method name.
      return 16777215;
   }

   static int getBlackColor() {
      return 0;
   }

   public static int getOffsetX() {
      return 0;
   }

   public static int getPanelWidth() {
      return 290;
   }

   /**
    * With the values shown this is 0 + 290 = 290. It is computed from the two getters, so changing
    * either one changes the result.
    */
   public static int getTotalWidth() {
      return getOffsetX() + getPanelWidth();
   }

   public static int getPanelHeight() {
      return 210;
   }

   public static int getOffsetY() {
      return 0;
   }

   static MIDlet getMidlet() {
      return GameMIDlet.instance;
   }

   static int getCostById(int costId) {
      // Logs the id before the lookup, so an out-of-range id still appears in the output just
      // before the exception.
      System.out.println("////////////////////costId " + costId);
      return costTable[costId];
   }

   public static void showMessage(String title, String message, int x, int y) {
      // Always draws into the shared Game.graphics and always passes true as the final flag to
      // UiPainter.drawMessage.
      UiPainter.drawMessage(getGraphics(), title, message, x, y, true);
   }

   public static void drawBackground() {
      // Draws the panel-skin frame over a 240-by-320 area starting at the origin, then sets the
      // clip to the same rectangle so that later drawing stays inside it.
      Game.canvas.drawFrame(getGraphics(), 0, 0, 240, 320, true, UiPainter.panelSkin);
      Game.graphics.setClip(0, 0, 240, 320);
   }

   public static boolean isEnabled() {
      return true;
   }
}
