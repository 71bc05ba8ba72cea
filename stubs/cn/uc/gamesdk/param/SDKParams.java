// Stand-in for the UC game SDK (outside code that no registry serves here).
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
