package fr.landato.sleep.bluetooth;

/**
 * Tells HomniResultCallback receivers which request produced each result they get.
 */
public enum HomniMethod {
    CONNECT_DEVICE,//连接设备
    GET_DEVICE_VERSION,//获取设备版本
    GET_MEMBER_NAME,//获取成员名称
    GET_MEMBER_ID,//成员ID
    SET_MEMBER_NAME,//设置用户
    SET_MEMBER_ID,//设置用户
    SET_SCENE,//设置场景灯及其参数(包含无场景情况)
    SET_DISPLAY,//设置显示模式(圈模式）
    SET_MONITOR,//设置监测模式
    SET_ALARM,//设置闹钟
    SET_Color,//设置颜色
    SET_Brigth,//设置亮度
    SET_LightMode,//设置灯光状态
    SET_Light,//设置灯灭
    GET_ALARM,//获取闹钟
    GET_SleepList,//获取睡眠数据列表
    Syn_Time,//同步时间
    GET_LightInfo,//获取灯光信息
    GET_Scene,//获取场景信息
    GET_SleepData,//获取睡眠数据
    Set_Music,//设置音乐
    Request_Data,//请求数据
}
