/*
 * Holds one entry's data (equipment, consumable, gem, and the skill, buff and recovery fields) as
 * public fields, and draws it as an information card. drawAt picks a card width and calls
 * drawPanel. drawPanel first calls measure, which writes the text width and line height into
 * static fields shared by every Item, then positions the panel and draws one text line for each
 * line that measure counted. computePower supplies the power figure shown on equipment cards.
 * findItems builds filtered lists of fresh items from ItemFactory by index.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏物品类
 * 描述游戏中的物品信息，包括装备、消耗品和宝石。
 */
public class Item {
    // ========== 基础属性 ==========
    public byte kind = 0;           // 物品大类（0=装备, 1=消耗品, 2=宝石）
    public short rarity_ = 0;
    public int flags = 0;
    public int count = 0;
    public boolean enabled = true;
    public short slot = 0;
    
    // ========== 计算后的尺寸缓存 ==========
    public static int textWidth = 0;
    /**
     * Height of the text lines alone, without padding. It is written by measure and read by
     * drawPanel, and as a static it holds the result for whichever item was measured last.
     */
    public static int panelHeight = 0;
    /**
     * measure compares this by reference, so a second measure of the same object keeps the earlier
     * width and height until a different item is measured.
     */
    public static Item current;       // 最近一次测量尺寸的物品
    
    public String name = null;
    
    // ========== 分类信息 ==========
    public byte subType = 0;
    
    // ========== 描述文本 ==========
    public String note = null;
    
    // ========== ID与等级 ==========
    public short code = 0;
    public short level = 0;
    
    public short attack = 0;
    public short defense = 0;
    public short agility = 0;
    public short luck = 0;
    
    public byte textColor = 0;
    
    public byte quality = 0;
    public boolean consumable = false;
    public boolean locked = false;
    
    public byte category = 0;
    public short strength = 0;
    public byte intellect = 0;
    public short spirit = 0;
    public byte cost = 0;
    public short price = 0;
    public boolean equipped = false;
    public boolean bound = false;
    public boolean unique = false;
    public boolean hidden = false;
    public short weight = 0;
    
    // ========== 礼包内容 ==========
    public short[] giftGold = null; // 赠送金币
    
    public short[] giftExp = null;
    public short[] itemIds = null;    // 礼包内的道具ID
    /**
     * drawPanel reads this at the same index as itemIds for each in-range id, so it must be at
     * least as long as itemIds.
     */
    public short[] itemCounts = null; // 礼包内的道具数量
    public short[] equipIds = null;   // 礼包内的装备ID

    public boolean dirty = false;
    public short vitality = 0;
    public short mana = 0;
    public short stamina = 0;
    public short wisdom = 0;
    public short critRate = 0;
    public short dodgeRate = 0;
    public short hitRate = 0;
    public short giftLevel = 0;
    public short[] skillLevels = null;
    public short evasion = 0;
    public short speed = 0;
    /**
     * For kind 0, computePower reads indices 0, 1 and 2 without a null check, so equipment needs
     * an array of at least three entries.
     */
    public short[] gems = null;
    public short[] runes = null;
    public byte stackLimit = 0;
    public byte minLevel = 0;
    public boolean stackable = false;
    public short magicPower = 0;
    public short magicResist = 0;
    public short bonus = 0;             // 战斗力附加值
    /**
     * For subType 5 equipment, drawPanel turns a non-negative value into a gem with
     * ItemFactory.create(2, gemId) and draws that gem's name.
     */
    public short gemId = 0;             // 宝石ID（小于0表示无）
    /**
     * Used as the index into Screen.rowColors for the equipment name, so it must stay within that
     * array.
     */
    public byte rarity = 0;             // 名称颜色索引
    public byte maxLevel = 0;
    public short exp = 0;
    public byte tier = 0;
    public byte sellTier = 0;
    public short reqLevel = 0;
    public byte bindType = 0;
    public short expireTime = 0;
    public byte socketCount = 0;
    public short weightLimit = 0;
    public short cooldown = 0;
    public short duration = 0;
    public byte enchantLevel = 0;
    public short[] attributes = null;
    public short damageMin = 0;
    public short damageMax = 0;
    public byte hpRate = 0;
    public short critDamage = 0;
    public byte spiritRate = 0;
    public short healing = 0;
    public byte ownerType = 0;
    public short expAdd = 0;
    public short fireDamage = 0;
    public short iceDamage = 0;
    public short poisonDamage = 0;
    public short holyDamage = 0;
    public boolean isRare = false;
    public boolean isEpic = false;
    public boolean isNew = false;
    public boolean isTradable = false;
    public boolean isSealed = false;

    public byte row = 0;
    public byte col = 0;
    public byte pageIndex = 0;
    public byte sortOrder = 0;
    public byte groupId = 0;
    public byte subGroup = 0;
    public boolean isSelected = false;
    public short[] requirements = null;
    public short rank = 0;
    public String iconName = null;
    public boolean hasIcon = false;
    public byte[] rawData = null;
    public boolean visible = false;
    public byte animFrame = 0;
    public boolean isHidden = false;
    public short orderIndex = 0;

    // ========== 使用条件 ==========
    public short useLevel = 0;          // 使用等级
    public short learnLevel = 0;        // 领悟技能所需等级
    public byte exclusiveHero = 0;      // 专属英雄（从1开始，0=任意）
    public boolean usableWhenDead = false;
    public boolean endsTurn = true;     // 使用后结束回合

    // ========== 技能与套装 ==========
    public short skillId = -1;          // 技能书所授技能
    public short grantedSkillId = -1;   // 装备附带技能
    public short previousSkillId = -1;  // 技能的上一等级
    public short[] levelChain = new short[0]; // 技能各等级ID
    public short[] setMembers = null;   // 套装部件ID
    public boolean isCombo = false;     // 合击技
    public short[] comboMembers = null; // 合击英雄编号
    public boolean isGrowthItem = false;
    public boolean isEscape = false;
    public boolean revives = false;
    public boolean steals = false;
    public boolean isMelee = false;

    // ========== 技能消耗 ==========
    public short hpCost = 0;
    public short hpCostPercent = 0;
    public short spiritCost = 0;
    public short spiritCostPercent = 0;
    public short angerCost = 0;
    public short angerCostPercent = 0;

    // ========== 技能效果 ==========
    public byte targetType = 0;         // 0-2 我方，3-6 敌方
    public byte targetCount = 1;
    public byte effectKind = 0;         // 0 伤害，1 辅助
    public short damagePercent = 0;
    public short damageBonus = 0;
    public byte hitCount = 1;           // 段数
    public byte sureHit = 0;            // 1 必中
    public byte statusType = 0;         // 1定身 2中毒 3目盲 4加Buff 5驱散
    public short statusChance = 0;
    public short statusTurns = 0;
    public short[] buffIds = new short[0];
    public byte buffMode = 0;
    public short buffTurns = 0;
    public short effectId = -1;
    public short castEffectId = -1;
    public short effectFrames = 0;
    public byte focusMode = 0;
    public byte shakeMode = 0;
    public byte flashMode = 0;
    public boolean dimsBackground = false;
    public boolean hideOwnTeam = false;
    public boolean hideEnemyTeam = false;
    public boolean centerActors = false;

    // ========== 恢复 ==========
    public short healPercent = 0;
    public short healAmount = 0;
    public short spiritPercent = 0;
    public short spiritAmount = 0;
    public short angerPercent = 0;
    public short angerAmount = 0;
    public short healHp = 0;
    public short healSpirit = 0;
    public short restoreHp = 0;
    public short restoreHpPercent = 0;
    public short restoreSpirit = 0;
    public short restoreSpiritPercent = 0;
    public short hpChange = 0;
    public short hpChangePercent = 0;
    public short spiritChange = 0;
    public short spiritChangePercent = 0;
    public short angerChange = 0;
    public short angerChangePercent = 0;
    public boolean curesStun = false;
    public boolean curesPoison = false;
    public boolean curesBlind = false;

    // ========== Buff加成 ==========
    public short maxHpBonus = 0;
    public short maxHpPercent = 0;
    public short maxSpiritBonus = 0;
    public short maxSpiritPercent = 0;
    public short attackBonus = 0;
    public short defenseBonus = 0;
    public short powerPercent = 0;
    public short speedBonus = 0;
    public short evadeBonus = 0;
    public short luckBonus = 0;
    public short accuracyBonus = 0;
    public short turnPercent = 0;
    public short[] resistBonus = null;
    
    /**
     * 返回物品名称的字符串表示
     * @return 物品名称
     */
    public String toString() {
        // Returns null when no name has been assigned.
        return name;
    }
    
    /**
     * 测量物品卡片尺寸（行宽和面板高度）
     * 根据物品类型计算所需的行数和面板高度
     * @param lineWidth 行宽度
     * @param maxPanelWidth 未使用
     */
    public void measure(int lineWidth, int maxPanelWidth) {
        // The early return also skips the lineWidth assignment, so measuring the same item twice
        // in a row with different widths leaves textWidth at the first width.
        if (current == this) {
            return; // 同一对象短路，避免无谓重算
        }
        // drawPanel adds 2*5 padding back to textWidth, so the panel ends up exactly as wide as the
        // width it was given.
        textWidth = lineWidth;
        
        current = this;
        // textHeight adds fontHeight per line. For example, three lines at fontHeight 16 give
        // panelHeight 48.
        int textHeight = 0;
        // Every counted line adds one Drawer.fontHeight, and drawPanel advances by the same amount
        // per drawn line, so the counts here must match the lines drawn there.
        int h = Drawer.fontHeight;

        // Example: subType 5 equipment with gemId -1 counts name and power, which is 2 lines; with
        // gemId 3 it counts 3 lines. Any other subType also counts 3 lines: name, level/type and
        // power.
        if(kind==0){
            // 装备：名称 + 宝石（可选）或 等级/类型 + 战斗力
            textHeight = textHeight + h; // 名称
            if (subType == 5) {
                textHeight = textHeight + h; // 战斗力
                if (gemId >= 0) {
                    textHeight = textHeight + h; // 宝石
                }
            } else {
                textHeight = textHeight + h; // 等级/类型
                textHeight = textHeight + h; // 战斗力
            }
        } else if(kind==1) {
            // subType 6 gift packs count one line per gift entry, so their height grows with the
            // number of valid ids.
            if (subType==6) {
                // 礼包：名称 + 等级 + （可选 金币） + N个道具（逐条一行） + N个装备（逐条一行）
                textHeight = textHeight + h; // 名称
                textHeight = textHeight + h; // 等级
                if (giftGold != null && giftGold.length > 0 && giftGold[0] > 0) {
                    textHeight = textHeight + h; // 金币
                }
                if (itemIds != null && itemIds.length > 0) {
                    for (int gi = 0; gi < itemIds.length; gi++) {
                        // Ids outside 0..consumableCount-1 are neither counted here nor drawn in
                        // drawPanel. Both filters must stay identical or the panel height drifts
                        // from its content.
                        if (itemIds[gi] >= 0 && itemIds[gi] < ItemFactory.consumableCount) {
                            textHeight = textHeight + h; // 每个道具一行
                        }
                    }
                }
                if (equipIds != null && equipIds.length > 0) {
                    for (int gi = 0; gi < equipIds.length; gi++) {
                        if (equipIds[gi] >= 0 && equipIds[gi] < ItemFactory.equipmentCount) {
                            textHeight = textHeight + h; // 每件装备一行
                        }
                    }
                }
            } else {
                // 普通消耗品：名称 (+ 说明行) + 类型
                if(consumable && !MathUtil.contains(code, Game.ownedIds)){
                    // An unowned consumable gets only its name line. Every other case also gets
                    // the hint line that drawPanel writes below the name.
                    textHeight = textHeight + h; // 名称
                } else {
                    textHeight = textHeight + h; // 名称
                    textHeight = textHeight + h; // 说明
                }
                textHeight = textHeight + h; // 类型
            }
        }
        // 描述（礼包已在上方逐条显示）
        if(!(kind==1 && subType==6) && note != null && note.length() > 0){
            textHeight = textHeight + h; // 描述
        }
        // Example: a plain consumable that is owned and has a note counts name, hint, type and
        // description, giving 4 lines, or 64 at fontHeight 16.
        panelHeight = textHeight;
    }

    /**
     * 在指定 (x,y) 位置绘制卡片，宽度至少为110
     * @param g 图形上下文
     * @param baseX 基准X坐标
     * @param baseY 基准Y坐标
     * @param layoutFlags 布局标志，控制对齐和位置
     * @param drawMode 描述文本的绘制模式
     */
    public void drawAt(Graphics g, int baseX, int baseY, int layoutFlags, int drawMode){
        // Example: a name 130 pixels wide gives nameW 134, so the card is 134 wide. A name 60 wide
        // gives 64, and the 110 minimum is used.
        int minW = 110;
        int nameW = Drawer.font.stringWidth(name) + 4;
        drawPanel(g, baseX, baseY, Math.max(minW, nameW), layoutFlags, drawMode);
    }
    
    /**
     * 绘制物品面板
     * 实际执行背景填充、边框绘制和文本渲染
     * @param g 图形上下文
     * @param baseX 面板X坐标
     * @param baseY 面板Y坐标
     * @param panelWidth 面板宽度
     * @param layoutFlags 布局标志
     * @param drawMode 描述文本的绘制模式
     */
    public void drawPanel(Graphics g, int baseX, int baseY, int panelWidth, 
                          int layoutFlags, int drawMode){
        // The 10 pixels removed here equal the 2*padding added back as panelW below.
        int innerWidth = panelWidth - 10;
        //计算面板尺寸
        // With the 10 removed here and re-added as padding, panelW equals panelWidth. The second
        // argument is ignored by measure.
        measure(innerWidth, 160);

        // Lines take colours from this table in order. idx advances through MathUtil.wrap over
        // 0..5 after each line, or after each gift list.
        final int[] statColor = { 0xFBD8A6,0xFF9900,0xFFFF00,0xFF0000,0x00FF00,0x00FFFF };
        int idx=0;
        int linegap=Drawer.fontHeight;
        int padding=5;
        //计算面板尺寸
        int panelW=textWidth+2*padding;
        int panelH=panelHeight+2*padding;
        int finalx=baseX;
        int finaly=baseY;

        // 底部空间不足，改为上方显示
        if ((layoutFlags & 0x10) != 0 && baseY + panelHeight > 270) {
            // The flag swap sends the card into the 0x20 branch below, which puts its bottom at
            // baseY-35, above the anchor instead of below it.
            layoutFlags = (layoutFlags & ~0x10) | 0x20;
            finaly = baseY - 30;
        }

        //计算绘制位置
        if ((layoutFlags & 2) != 0) {
            // Flag 2 takes priority over 0x10 and 0x20 and ignores baseY.
            int region = 220; // 50 ~ 270
            // Example: panelH 68 gives finaly = 50 + (220-68)/2 = 126.
            finaly = 50 + (region - panelH) / 2;
        } else if ((layoutFlags & 0x10) != 0) {
            finaly = finaly - 5;
        } else if ((layoutFlags & 0x20) != 0) {
            // Example: after a flip from baseY 260 with panelHeight 48, finaly = 230 - 48 - 5 =
            // 177.
            finaly = finaly - panelHeight - 5; // 以 baseY 为底端向上延伸
        }
        // A negative baseX always centres the card horizontally, whatever the flags say. Otherwise
        // flag 1 centres it and flag 8 puts its right edge at baseX.
        if(finalx>=0){
            if ((layoutFlags & 1) != 0) {
                finalx = Screen.screenOriginX + (Screen.screenWidth - panelW) / 2;
            } else if ((layoutFlags & 8) != 0) {
                // The card extends left of baseX, so baseX becomes its right edge.
                finalx = finalx - panelW;
            }
        }else{
            finalx=Screen.screenOriginX + ((Screen.screenWidth - panelW) >> 1);
        }

        //绘制面板
        // The final y is kept inside 50..270-panelH, so the clamp also limits the flipped and
        // centred positions.
        int drawY = MathUtil.clamp(finaly, 50, 270 - panelH);
        // The fill is inset by one pixel on each side, so the frame drawn next sits on the outer
        // edge without being covered.
        Screen.fillRect(g, 0xCC000000, finalx + 1, drawY + 1, panelW - 2, panelH - 2);
        Game.drawer.drawFrame(
            g,
            finalx,
            drawY,
            panelW,
            panelH,
            Screen.frameColor,
            false
        );

        // Text starts inside the padding. Centred titles instead use the panel midpoint finalx +
        // panelW/2.
        int textX = finalx + padding;
        int textY = drawY + padding;
            Drawer drawer = Game.drawer;
        // Each branch draws the same lines, in the same order, that measure counted for that kind.
        if (kind == 0) {
            // 装备
            Drawer.defaultDrawer.drawText(g, name, (finalx + panelW / 2),
                      textY, Drawer.fontTitle,  Screen.rowColors[rarity]);
            textY = textY + linegap;
            // Equipment of subType 5 shows its gem line (only when gemId >= 0) instead of the
            // level/type line. The power line follows in both cases.
            if(subType==5){
	     //绘制宝石
            if (gemId>=0) {
                        // A fresh gem item is created on every draw, just to read its name.
                        Item gem = ItemFactory.create(2, gemId);
                        drawer.drawText(g,gem.name , textX,textY, Drawer.fontBody, statColor[idx]);
                idx = MathUtil.wrap(idx+1,0,statColor.length-1);
            textY = textY + linegap;
            }
                    }else{
            // The level, the level character and the subType's name from ItemFactory.typeNames
            // form one line, so subType must be a valid index for that table.
            String typeLine= String.valueOf(level)+'级'+ItemFactory.typeNames[kind][subType];
            drawer.drawText(g, typeLine , textX, textY, Drawer.fontBody, statColor[idx]);
            idx = MathUtil.wrap(idx+1,0,statColor.length-1);
                        textY = textY + linegap;
                            }
                                String powerLabel = "战斗力：";
                                // The label is drawn in the cycling colour, and the number is
                                // drawn right after it, offset by the label's pixel width, in
                                // Drawer.colorText.
                                drawer.drawText(g, powerLabel , textX, textY, Drawer.fontBody, statColor[idx]);
                idx = MathUtil.wrap(idx+1,0,statColor.length-1);

                                int labelWidth = Drawer.font.stringWidth(powerLabel);
                                // computePower runs on every draw, so kind 0 items need the
                                // three-entry gems array here too.
                                Screen.drawText(g,(byte)12,0,String.valueOf(computePower()),textX+labelWidth,textY+(Drawer.fontHeight/2),Drawer.colorText);
                        textY = textY + linegap;
        } else if (kind == 1){
            //绘制消耗品
            if (subType==6) {
                // The gift-pack name always uses Screen.rowColors[3], whatever rarity holds.
                Drawer.defaultDrawer.drawText(g,name, (finalx + panelW / 2), textY+(Drawer.lineGap/2), Drawer.fontSmall,Screen.rowColors[3]);
                textY = textY + linegap;

                String levelLine= String.valueOf(level)+ "级礼包";
                drawer.drawText(g, levelLine , textX, textY, Drawer.fontBody, statColor[idx]);
                idx = MathUtil.wrap(idx+1,0,statColor.length-1);
                                textY=textY+linegap;
                                        if (giftGold != null && giftGold.length > 0 && giftGold[0] > 0) {
                                            // Example: giftGold[0] = 500 gives the character 赠,
                                            // then 500, then 金. The char and String operands
                                            // concatenate as a String.
                                            String goldLine = '赠' + String.valueOf(giftGold[0])+'金';
                                            drawer.drawText(g,goldLine , textX, textY, Drawer.fontBody, statColor[idx]);
                    idx = MathUtil.wrap(idx+1,0,statColor.length-1);
                textY = textY + linegap;
                                        }
                if (itemIds != null && itemIds.length > 0) {
                                            for (int i = 0; i < itemIds.length; i++) {
                            // Each valid consumable id yields its name followed by the matching
                            // itemCounts entry and 件.
                            if (itemIds[i] >= 0 && itemIds[i] < ItemFactory.consumableCount) {
                                Item entry = ItemFactory.create(1, itemIds[i]);
                                String line = entry.name + itemCounts[i] + "件";
                                drawer.drawText(g, line, textX, textY, Drawer.fontBody, statColor[idx]);
                                textY = textY + linegap;
                                                        }
                                                    }
                    // idx advances once after the whole list, so every entry of one list shares a
                    // colour.
                    idx = MathUtil.wrap(idx+1,0,statColor.length-1);
                                            }
                if (equipIds != null && equipIds.length > 0) {
                                                for (int i = 0; i < equipIds.length; i++) {
                                                if (equipIds[i] >= 0 && equipIds[i] < ItemFactory.equipmentCount) {
                                                    Item equip = ItemFactory.create(0, equipIds[i]);
                                                    drawer.drawText(g, equip.name, textX, textY, Drawer.fontBody, statColor[idx]);
                                textY = textY + linegap;
                            }
                        }
                idx = MathUtil.wrap(idx+1,0,statColor.length-1);
                    }
            }else{
            // The same ownership test as in measure picks between a name-only block and a
            // name-plus-hint block.
            if(consumable&&!MathUtil.contains(code,Game.ownedIds)){
                Drawer.defaultDrawer.drawText(g,name, (finalx + panelW / 2), textY+(Drawer.lineGap/2), Drawer.fontSmall,Screen.rowColors[0]);
                textY = textY + linegap;
            }
            else {
                    int nameColor=Screen.rowColors[3];
                // code 58 takes rowColors[1] first; other owned codes take rowColors[2], and the
                // rest keep rowColors[3].
                if (code==58)nameColor=Screen.rowColors[1];
                else if(MathUtil.contains(code,Game.ownedIds))nameColor=Screen.rowColors[2];
            Drawer.defaultDrawer.drawText(g,name, (finalx + panelW / 2), textY+(Drawer.lineGap/2), Drawer.fontSmall,nameColor);
                                    textY = textY + linegap;
            String hint= "转运物品";
            // This branch is reached for non-consumables and for consumables whose code is in
            // Game.ownedIds. Only the former get the 不消耗出手 hint.
            if(!consumable){
                hint="不消耗出手";
            }
            drawer.drawText(g, hint , textX, textY, Drawer.fontBody, statColor[idx]);
                idx = MathUtil.wrap(idx+1,0,statColor.length-1);
            textY = textY+linegap;
            }
            // 类型
            drawer.drawText(g, ItemFactory.typeNames[1][subType] , textX, textY, Drawer.fontBody, statColor[idx]);
                // The type line is drawn for every non-gift consumable, so subType must index
                // ItemFactory.typeNames[1].
                idx = MathUtil.wrap(idx+1,0,statColor.length-1);
            textY = textY + linegap;
            }
        }

        //绘制描述
        if((kind != 1 || subType != 6) && note != null && note.length() > 0) { 
        // The description takes the next colour in the sequence, and it wraps within textWidth,
        // the measured text width.
        g.setColor(statColor[idx]);
                // The advance leaves idx in step for any later line, although the description is
                // the last thing drawn.
                idx = MathUtil.wrap(idx+1,0,statColor.length-1);
            // The wrapped text uses the colour set on g just above. drawMode is passed through
            // unchanged to Screen.drawWrapped.
            Screen.drawWrapped(g, note, textX, textY, textWidth, linegap, drawMode);
        }
    }
    
    /**
     * 计算物品综合战力
     * 装备按各项属性值乘以权重再除以100累加（各项分别取整），
     * 最后加上附加值 bonus
     * @return 物品战力值（整数）
     */
    public int computePower(){
        // The short fields are promoted to int before multiplying. Even speed 32767 times 1000
        // stays within int range.
        int score = 0;
        // Items of any other kind score only their bonus.
        if(kind == 0){
            // Each term truncates on its own. Example: vitality 25 adds 25*10/100 = 2, and mana 7
            // adds 105/100 = 1.
            score += vitality * 10 / 100;
            score += mana * 15 / 100;
            score += stamina * 10 / 100;
            score += wisdom * 10 / 100;
            score += critRate * 50 / 100;
            // The two divisions by 100 leave dodgeRate/100 truncated, so 250 adds 2 and anything
            // below 100 adds nothing; hitRate below works the same way.
            score += dodgeRate * 100 / 100 / 100;
            score += hitRate * 100 / 100 / 100;
            // Each point of speed adds 10. Each gem value below adds twice its value, so gems of
            // 5, 0 and 3 add 16.
            score += speed * 1000 / 100;
            score += gems[0] * 200 / 100;
            score += gems[1] * 200 / 100;
            score += gems[2] * 200 / 100;
        }
        // bonus is added after all truncation, so it counts in full even for non-equipment.
        return score + bonus; 
    }

    /**
     * 根据类型和子类型查找物品
     * 从基础数据库中筛选符合条件的物品
     * @param type 物品类型（0=装备, 1=消耗品, 2=宝石）
     * @param filterKeys 允许的子类型数组
     * @return 符合条件的物品数组，类型未知时返回null
     */
    public static Item[] findItems(int type, int[] filterKeys) {
        // Matches are gathered here first because their number is only known after the scan.
        Vector v = new Vector();
        int count = 0;

        if (type == 0) {
            count = ItemFactory.equipmentCount;
        } else if (type == 1) {
            count = ItemFactory.consumableCount;
        } else if (type == 2) {
            count = ItemFactory.gemCount;
        } else {
            // Unknown types return null rather than an empty array, so callers must tell the two
            // apart.
            return null;
        }

        for (int i = 0; i < count; i++) {
            // Each index builds a new item through ItemFactory.create, so the whole table for that
            // type is instantiated on every call.
            Item item = ItemFactory.create(type, i);
            if (MathUtil.contains(item.subType, filterKeys)) {
                v.addElement(item);
            }
        }

        // The copy keeps ascending index order. If no subType matches, the result is a zero-length
        // array.
        Item[] result = new Item[v.size()];
        for (int i = 0; i < v.size(); i++) {
            result[i] = (Item) v.elementAt(i);
        }
        return result;
    }

}
