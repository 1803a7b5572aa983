package com.galratix.asdk.core.store;

/**
 * ゲームAPIのレスポンスエンティティの基底クラス
 */
public class ApiResult {
}
