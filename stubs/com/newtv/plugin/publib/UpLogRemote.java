// Stand-in for the plug-in host's log-upload binder interface (outside code). The project only
// holds it as a field type (plug-ins are off), so it has no members.
package com.newtv.plugin.publib;

public interface UpLogRemote {
}
