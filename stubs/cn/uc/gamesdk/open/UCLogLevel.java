// Stand-in for the UC game SDK (outside code that no registry serves here).
package cn.uc.gamesdk.open;

public enum UCLogLevel {
	DEBUG, ERROR
}
