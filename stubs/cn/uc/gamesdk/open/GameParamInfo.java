// Stand-in for the UC game SDK (outside code that no registry serves here).
package cn.uc.gamesdk.open;

public class GameParamInfo {
	public int gameId;
	public boolean enablePayHistory, enableUserChange;
	public UCOrientation orientation;

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setEnablePayHistory(boolean enablePayHistory) {
		this.enablePayHistory = enablePayHistory;
	}

	public void setEnableUserChange(boolean enableUserChange) {
		this.enableUserChange = enableUserChange;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}
}
