/*
 * The backend's system config: ad positions by name and the refresh period in seconds.
 */
package com.talbeto.common.apis.entity;

import com.talbeto.common.manager.vo.Pos;

import java.util.Map;

public class SystemConfigResult {
    private Map<String, Pos> position;
    private long config_refresh;

    public Map<String, Pos> getPosition() {
        return position;
    }

    public void setPosition(Map<String, Pos> position) {
        this.position = position;
    }

    public Pos getPos(String name) {
        return position == null ? null : position.get(name);
    }

    public long getConfig_refresh() {
        return config_refresh;
    }

    public void setConfig_refresh(long config_refresh) {
        this.config_refresh = config_refresh;
    }
}
