/*
 * Routes four kinds of file-serving events (get info, open, read and close) to handlers that the
 * application sets. The getters never return the application's handlers. Instead, each returns a
 * fixed forwarding wrapper, one per kind, created with the instance. Each wrapper reads the
 * matching handler field when an event arrives. So a handler can be set, replaced or cleared to
 * null after its wrapper has been handed out, and later events reach the new handler or fall back
 * to a default result. The directory name is only stored and returned.
 */
package com.youku.dlnadmc;

import com.youku.dlnadmc.api.ServerDataBlock;
import com.youku.dlnadmc.api.ServerFileInfo;
import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;

public class HttpServerCallbacks{

    private ServerGetInfoCallback serverGetInfoCallback;
  
    private ServerOpenCallback serverOpenCallback;
   
    private ServerReadCallback serverReadCallback;
   
    private ServerCloseCallback serverCloseCallback;
    
    private String dirName;
    
    public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	/**
	 * Returns the forwarding wrapper, not the handler given to setServerGetInfoCallback, and
	 * returns that same object on every call.
	 */
	public ServerGetInfoCallback getServerGetInfoCallback() {
        return serverGetInfoCallbackInner;
    }

    /**
     * A new handler also applies to a wrapper that was already handed out, because the wrapper
     * reads this field on each event. Passing null makes later events fall back to the wrapper's
     * defaults.
     */
    public void setServerGetInfoCallback(ServerGetInfoCallback serverGetInfoCallback) {
        this.serverGetInfoCallback = serverGetInfoCallback;
    }

    public ServerOpenCallback getServerOpenCallback() {
        return serverOpenCallbackInner;
    }

    public void setServerOpenCallback(ServerOpenCallback serverOpenCallback) {
        this.serverOpenCallback = serverOpenCallback;
    }

    public ServerReadCallback getServerReadCallback() {
        return serverReadCallbackInner;
    }

    public void setServerReadCallback(ServerReadCallback serverReadCallback) {
        this.serverReadCallback = serverReadCallback;
    }

    public ServerCloseCallback getServerCloseCallback() {
        return serverCloseCallbackInner;
    }

    public void setServerCloseCallback(ServerCloseCallback serverCloseCallback) {
        this.serverCloseCallback = serverCloseCallback;
    }

    /**
     * Every wrapper ignores onError when no handler is set, and passes the arguments through
     * unchanged when one is.
     */
    private ServerGetInfoCallback serverGetInfoCallbackInner = new ServerGetInfoCallback(){

            @Override
            public void onError(java.lang.String filePath, int errorCode) {
                if (serverGetInfoCallback != null) {
                    serverGetInfoCallback.onError(filePath, errorCode);
                }
            }

            @Override
            public ServerFileInfo onSuccess(java.lang.String filePath) {
                // Stays null when no handler is set, so the caller receives null file info.
                ServerFileInfo serverFileInfo = null;
                if (serverGetInfoCallback != null) {
                    serverFileInfo = serverGetInfoCallback.onSuccess(filePath);
                }
                return serverFileInfo;
            }
        
    };
    
    private ServerOpenCallback serverOpenCallbackInner = new ServerOpenCallback(){

        @Override
        public void onError(java.lang.String filePath, int errorCode) {
            if (serverOpenCallback != null) {
                serverOpenCallback.onError(filePath, errorCode);
            }
        }

        @Override
        public String onSuccess(java.lang.String filePath) {
            // With no open handler, the caller gets null instead of open data.
            String openData = null;
            if (serverOpenCallback != null) {
                openData = serverOpenCallback.onSuccess(filePath);
            }
            return openData;
        }

        
    };
    
    private ServerReadCallback serverReadCallbackInner = new ServerReadCallback(){
        @Override
        public void onError(java.lang.String filePath, int errorCode) {
            if (serverReadCallback != null) {
                serverReadCallback.onError(filePath, errorCode);
            }
            
        }

        @Override
        public ServerDataBlock onSuccess(java.lang.String filePath, long position) {
            // The position is forwarded as given, and the result is null when no read handler is
            // set.
            ServerDataBlock readContent = null;
            if (serverReadCallback != null) {
                readContent = serverReadCallback.onSuccess(filePath, position);
            }
            return readContent;
        }

        
        
    };
    
    private ServerCloseCallback serverCloseCallbackInner = new ServerCloseCallback(){
        @Override
        public void onError(java.lang.String filePath, int errorCode) {
            if (serverCloseCallback != null) {
                serverCloseCallback.onError(filePath, errorCode);
            }
        }

        @Override
        public int onSuccess(java.lang.String filePath) {
            // Defaults to 0 when no handler is set, so the caller cannot tell a missing handler
            // from one that returns 0.
            int ret = 0;
            if (serverCloseCallback != null) {
                ret = serverCloseCallback.onSuccess(filePath);
            }
            return ret;
        }
    };
}
