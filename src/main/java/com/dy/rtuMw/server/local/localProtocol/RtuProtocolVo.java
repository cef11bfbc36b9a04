/*
 * Serializable holder for the names of supported RTU protocols, printed one per line.
 */
package com.dy.rtuMw.server.local.localProtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RtuProtocolVo implements Serializable {

    private static final long serialVersionUID = 202312211601001001L;
    private List<String> protocolList = new ArrayList<>();

    @Override
    public String toString() {
        // A null list, which the setter allows, or an empty one yields an empty string.
        String s = "";
        if(protocolList != null){
            for (String protocol : protocolList) {
                s+= protocol+"\n";
            }
        }
        return s;
    }

    /**
     * Stores the given list itself and returns this, so creating and filling chain in one
     * expression.
     */
    public RtuProtocolVo setRtuProtocolList(List<String> protocolList) {
        this.protocolList = protocolList;
        return this;
    }

    public List<String> getRtuProtocolList() {
        return protocolList;
    }
}
