/*
 * Compile-time string constants: javac copies them into callers, so changing one needs those
 * callers rebuilt.
 */
package cn.brivalio.middleware;

/**
 * 游戏在平台上的编号
 */
public class Constants {
	public static final String CP_ID_VALUE = "1001";
	public static final String GAME_SEQNUM = "1";
}
