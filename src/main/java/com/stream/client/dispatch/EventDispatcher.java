package com.stream.client.dispatch;

/**
 * 事件派发接口
 *
 */
public interface EventDispatcher {
	/**
	 * 
	 * @param obj 接收调用的对象
	 * @param methodName 要调用的方法名
	 * @param callback 处理后返回的处理结果
	 * @param args 调用参数
	 */
    void dispatch(Object obj, String methodName, ResultCallback callback, Object... args);
    
}
