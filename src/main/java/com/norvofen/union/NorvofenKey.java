/*
 * String constants used as key names for product, role, order, party and account values passed to
 * the SDK. The nested SCENETYPE_360 class groups four scene name strings. Values are plain
 * literals, so callers that build maps by hand must match them exactly.
 */
package com.norvofen.union;

/**
 * SDK传递Key值的类
 */
public class NorvofenKey {

    /**
     * Each key string equals its field name except UserName, whose key is "uname". Callers should
     * use the constant rather than spelling the field name.
     */
    public static final String ProductId = "ProductId";
    // 商品名称
    public static final String ProductName = "ProductName";
    // 商品描述
    public static final String ProductDescript = "ProductDescript";
    // 商品图标
    public static final String ProductIcon = "ProductIcon";
    // 商品类型
    public static final String ProductType = "ProductType";
    // 游戏角色ID
    public static final String RoleId = "RoleId";
    // 游戏角色名
    public static final String RoleName = "RoleName";
    // 游戏角色等级
    public static final String RoleLevel = "RoleLevel";
    // 游戏区服
    public static final String AppName = "AppName";
    // 充值订单号
    public static final String ChargeId = "ChargeId";

    // 社交好友列表
    public static final String friendlist = "friendlist";
    // 玩家帮派（公会）ID
    public static final String partyId = "partyId";
    // 玩家帮派（公会）名称
    public static final String partyName = "partyName";
    // 玩家角色创建时间
    public static final String roleCTime = "roleCTime";
    // 角色职业
    public static final String profession = "profession";
    // 角色职业ID
    public static final String professionId = "professionId";
    // 角色性别
    public static final String gender = "gender";
    // 角色余额
    public static final String RoleBalance = "RoleBalance";
    // 角色VIP等级
    public static final String RoleVipLevel = "RoleVipLevel";
    // 角色所在帮派ID
    public static final String RolePartyId = "RolePartyId";
    // 角色所在帮派名称
    public static final String RolePartyName = "RolePartyName";

    // 角色战力
    public static final String RoleFighting = "RoleFighting";
    // 用户名
    public static final String UserName = "uname";
    // 金额
    public static final String MoneyAmount = "MoneyAmount";
    // 保留字段
    public static final String LtReserve = "LtReserve";
    // 用户ID
    public static final String LtJoyId = "LtJoyId";
    // 渠道包
    public static final String LtAppId = "LtAppId";
    // 对外游戏Id
    public static final String LtInstantId = "LtInstantId";
    // 对外游戏别名
    public static final String LtInstantAlias = "LtInstantAlias";

    // 透传参数1
    public static final String AppExt1 = "AppExt1";
    // 透传参数2
    public static final String AppExt2 = "AppExt2";
    // 场景类型
    public static final String sceneType = "sceneType";

    /**
     * Unlike the keys above, these scene names are static fields without final. Reads see whatever
     * value was last assigned to them, not necessarily the literal shown here.
     */
    public static class SCENETYPE_360 {
        public static String enterServer = "enterServer";
        public static String levelUp = "levelUp";
        public static String createRole = "createRole";
        public static String exitServer = "exitServer";
    }

    public static final String advertisingId = "advertisingId";

}
