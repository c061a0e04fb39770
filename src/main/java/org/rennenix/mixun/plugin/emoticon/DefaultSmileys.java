/*
 * Built-in smiley set of type 1 whose ids are the indices of SMILEY_NAMES. init registers each
 * name under its index. getResourceId(int) looks up the drawable smiley_<id> in the app package at
 * runtime, so attach must run before it.
 */
package org.rennenix.mixun.plugin.emoticon;

import org.rennenix.mixun.R;

public class DefaultSmileys extends BaseEmoticon {
    
    /**
     * Position is identity: the name at index 3 gets id 3 and drawable smiley_3, so reordering or
     * inserting changes which image each name shows.
     */
    public static final String SMILEY_NAMES[] = {
        "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]",
        "[流泪]", "[害羞]", "[闭嘴]", "[睡觉]", "[大哭]",
        "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]",
        "[难过]", "[酷酷]", "[冷汗]", "[抓狂]", "[呕吐]",
        "[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饥饿]",
        "[困乏]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]",
        "[奋斗]", "[谩骂]", "[疑问]", "[嘘..]", "[晕]",
        "[折磨]", "[衰]", "[骷髅]", "[敲打]", "[再见]",
        "[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]",
        "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[委屈]",
        "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]",
        "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]", "[乒乓]",
        "[咖啡]", "[饭]", "[猪头]", "[玫瑰]", "[凋谢]",
        "[示爱]", "[爱心]", "[心碎]", "[蛋糕]", "[闪电]",
        "[炸弹]", "[刀]", "[足球]", "[瓢虫]", "[便便]",
        "[月亮]", "[太阳]", "[礼物]", "[拥抱]", "[强]",
        "[弱]", "[握手]", "[胜利]", "[抱拳]", "[勾引]",
        "[拳头]", "[差劲]", "[爱你]", "[NO]", "[OK]",
        "[爱情]", "[飞吻]", "[跳跳]", "[发抖]", "[怄火]",
        "[转圈]", "[磕头]", "[回头]", "[跳绳]", "[挥手]",
        "[激动]", "[街舞]", "[献吻]", "[左太极]", "[右太极]"
    };

    @Override
    public int getResourceId(int id) {
        // For id 3 this asks for "<package>:drawable/smiley_3"; Android's getIdentifier returns 0
        // when no such drawable exists.
        return this.getContext().getResources().getIdentifier( this.getContext().getPackageName()+":drawable/smiley_" + id, null, null);
    }
    
    @Override
    public void init(){
        for(int i=0; i < SMILEY_NAMES.length; i ++){
            this.addEntry( i, SMILEY_NAMES[i]);
        }
    }

    @Override
    public int getType() {
        // EmojiManager matches this value to pick the set for type-1 lookups.
        return 1;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public int getResourceId() {
        // The set's own icon is its first smiley drawable.
        return R.drawable.smiley_0;
    }

    @Override
    public Object getData() {
        return null;
    }
}
