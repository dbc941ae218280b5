package com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

/*
 * io device, which operate io via nio channel
 */
class NioTcpDev extends NioDev {
    // tag
    private String tag() {
        return LogEx.tag(this);
    }
    
    // nio tcp dev stat
    private enum TcpStat {
        idle,       // initial stat, not connected yet
        connecting, // socket connect in progress, waiting for connection established
        connected,  // connection established, can send/recv data
        connecterr, // socket connect failed
    }
    private TcpStat mStat = TcpStat.idle;
    
    // retain the ctx of an overlapped connect op
    private class ConnCtx {
        SocketAddress addr;     // connect address
    }
    private ConnCtx mConnCtx;   // retain the ctx of an overlapped op
    
    // retain the ctx of an overlapped recv op
    private class RecvCtx {
        ByteBuffer buf;         // data buffer to fill
        boolean bRecvAll;       // recv all data to fill the buf
    }
    private RecvCtx mRecvCtx;   // retain the ctx of an overlapped op
    
    // retain the ctx of an overlapped send operation
    private class SendCtx {
        ByteBuffer buf;         //data bufffer to send
    }
    private SendCtx mSendCtx;   // retain the ctx of an overlapped op

    // whether happened unrecoverable IOException
    private boolean mIOErr; 
    
    /*
     * constructors
     */
    public NioTcpDev() throws IOException {
        // set the op timeout
        setTimeout(40);
    }
    
    // for NioTcpSrvDev
    public NioTcpDev(SocketChannel sc) throws IOException {
        // An accepted channel starts out connected, so the connect path is never used for such a
        // device.
        super(sc); // set nio status as connected

        // set the op timeout
        setTimeout(40);
        // tcp socket status : connected
        mStat = TcpStat.connected;
    }
    
    /*
     * overlapped nio operations, which will be implemented by asyn worker
     */
    public void nioConnect(SocketAddress addr) {
        // The device connects at most once. The state moves to connecting before the ctx is
        // stored, and the request code 8 must match the connect branch in initNioOp/performNioOp.
        AssertEx.logic("no connect address",addr!=null);
        // can't connect if not an idle socket
        AssertEx.logic("invalid socket status",TcpStat.idle == mStat);
        
        if(AsynSockModule.fullLog()){LogEx.d(tag(),"connect to "+addr);}
        mStat = TcpStat.connecting;
        AssertEx.logic("overlapped connect op",null==mConnCtx);
        
        // connect can be implemented as overlapped
        // retain the ctx of current overlapped connect operation
        mConnCtx = new ConnCtx();
        mConnCtx.addr = addr;
        
        // commit connect operation to asyn worker
        commitNioReq(8);
    }
    
    /**
     * Only one send may be outstanding, and only on a connected device. The caller owns buf until
     * the op result hands it back in data1.
     */
    public void nioSend(ByteBuffer buf) {
        AssertEx.logic("empty buffer",buf!=null);
        AssertEx.logic("buffer has no remaining space",buf.remaining()>0);
        AssertEx.logic("invalid socket status",TcpStat.connected == mStat);
        AssertEx.logic("overlapped send op",null==mSendCtx);
        
        // don't send data if I/O error has happened
        if(mIOErr) {
            LogEx.e(tag(), "TCP IO error");
            return;
        }
        
        // nio socket send can be implemented as overlapped
        // retain the ctx of this overlapped original send operation
        mSendCtx = new SendCtx();
        mSendCtx.buf = buf;

        // commit an overlapped send op to asyn worker
        commitNioReq(4);
    }
    
    /**
     * bRecvAll selects whether the op completes on the first positive read or only once buf has no
     * remaining space.
     */
    public void nioRecv(ByteBuffer buf,boolean bRecvAll) {
        AssertEx.logic("empty buffer",buf!=null);
        AssertEx.logic("buffer has no remaining space",buf.remaining()>0);
        AssertEx.logic("invalid socket status",TcpStat.connected == mStat);
        AssertEx.logic("overlapped recv op",null==mRecvCtx);
        
        // don't recv data if I/O error has happened
        if(mIOErr) {
            LogEx.e(tag(), "TCP IO error");
            return;
        }
                
        // nio socket recv can be implemented as overlapped
        // retain the ctx of this overlapped original recv operation
        mRecvCtx = new RecvCtx();
        mRecvCtx.buf = buf;
        mRecvCtx.bRecvAll = bRecvAll;
        // commit an overlapped recv op to asyn worker
        commitNioReq(1);
    }
    
    /*
     * implemented nio channel interfaces
     */
    public SelectableChannel createNioChannel() throws IOException {
        return SocketChannel.open();
    }
    public void initNioOp(int nio_op) {
        if(8 == nio_op) {
            // The connect request is only started here. performNioOp later finishes it. An
            // exception is only logged, so the state stays connecting and the later finish step
            // reports the failure.
            AssertEx.logic(TcpStat.connecting == mStat);
            
            long t_bgn = 0;     // monitor the connect latency
            boolean b_connect;
            t_bgn = System.currentTimeMillis();
            try {
                // The result is only logged. Completion is decided in performNioOp_connect via
                // finishConnect.
                b_connect = sc().connect(mConnCtx.addr);
                if(AsynSockModule.fullLog()){LogEx.d(tag(),"connect return "+b_connect+", time cost: "+(System.currentTimeMillis()-t_bgn)+"ms");}
            } catch (IOException e) {
                LogEx.e(tag(),"connect exception: "+e.toString());
                // don't rethrow to user, which will call me from a seperate worker thread
            }
            catch (AssertionError e) {
            	LogEx.e(tag(),"AssertionError: "+e.toString()+", addr: "+mConnCtx.addr);
            }
        }
    }
    public void performNioOp(int nio_op,boolean bAbortCall,NioDef.NioOpRet nio_ret) {
        if(8 == nio_op) {
            performNioOp_connect(bAbortCall, nio_ret);
        } else if(4 == nio_op) {
            performNioOp_send(bAbortCall, nio_ret);
        } else if(1 == nio_op) {
            performNioOp_recv(bAbortCall, nio_ret);
        } else {
            AssertEx.logic(false);
        }
    }
    
    /*
     * internal helper methods
     */
    // perform one nio connect operation
    private void performNioOp_connect(boolean bAbortCall,NioDef.NioOpRet nio_op) {
        AssertEx.logic(TcpStat.connecting==mStat);
        AssertEx.logic(null!=mConnCtx);
        boolean bConnectOK;

        if(!bAbortCall) {
            // check pending
            if(!sc().isConnectionPending()) {
                bConnectOK = false; // connection not pending
                LogEx.w(tag(),"connection not pending");
            } else {
                // finish connect op
                boolean bFinished;
                try {
                    bFinished = sc().finishConnect();
                    if(!bFinished) {
                        bConnectOK = false;
                        if(AsynSockModule.fullLog()){LogEx.w(tag(),"finishConnect failed");}
                    } else if(!sc().isConnected()){
                        bConnectOK = false;
                        if(AsynSockModule.fullLog()){LogEx.w(tag(),"isConnected failed");}
                    } else {
                        bConnectOK = true;
                    }
                } catch (IOException e) {
                    bConnectOK = false;
                    if(AsynSockModule.fullLog()){LogEx.w(tag(),"finishConnect IOException: "+e.toString());}
                } catch(NullPointerException e) {
                	bConnectOK = false;
                	if(AsynSockModule.fullLog()){LogEx.w(tag(),"finishConnect NullPointerException: "+e.toString());}
                }
            }
        } else {
            bConnectOK = false; // abort the connect op
        }

        if(AsynSockModule.fullLog()){LogEx.i(tag(),"perform nio tcp connect "+mConnCtx.addr+" return: "+bConnectOK);}
        
        // set the connect op result
        nio_op.setOpResult(bConnectOK);
        
        // destroy the ctx of an original connect operation, 
        //  which is no longer an overlapped connect operation
        mConnCtx = null;
        
        // set the new connection status
        mStat = bConnectOK ? TcpStat.connected : TcpStat.connecterr;
    }
    
    // perform one nio send operation
    private void performNioOp_send(boolean bAbortCall,NioDef.NioOpRet nio_op) {
        AssertEx.logic(TcpStat.connected==mStat); 
        AssertEx.logic(!mIOErr);
        AssertEx.logic(null!=mSendCtx);
        
        // nOldPos is the byte count still to send, not a position. A full write returns exactly
        // this count, so comparing against it tells a finished send from a partial one.
        int nOldPos = mSendCtx.buf.remaining();
        AssertEx.logic(nOldPos>0);
        
        // perform nio socket send
        int nNewPos = -1;
        if(!bAbortCall) {
            try {
                nNewPos = sc().write(mSendCtx.buf);
            } catch (IOException e) {
                LogEx.e(tag(),"perform nio tcp socket send failed: "+e.toString());
                // don't rethrow
            }
        }
        
        // check send op result
        boolean bSendOK;
        boolean bSendDone;
        // Example: 100 bytes remaining and write returns 100 means done. A return of 40 means the
        // op stays pending, and the next call sees 60 remaining. A return of 0 is treated as a
        // failure, not as a retry.
        if(nNewPos==nOldPos) {
            bSendOK = true;
            bSendDone = true;   // send op done
        } else if(nNewPos>0 && nNewPos<nOldPos) {
            bSendOK = true;
            bSendDone = false;  // send op unfinished
        } else {
            bSendOK = false;
            bSendDone = true;   // I/O error, send op done
        }
        
        // set the perform result
        if(bSendDone) {
            nio_op.setOpResult(bSendOK);     // need fire callback
        
            // return user data
            nio_op.data1 = mSendCtx.buf;

            // destroy the ctx of an original send operation, 
            //  which is no longer an overlapped send operation
            mSendCtx = null;
        } else {
            // The send ctx is kept, so the worker calls this method again with the same buffer,
            // whose position has already advanced past the written bytes.
            nio_op.setOpUnfinished();
        }
        
        // set I/O error flag
        mIOErr = !bSendOK;
    }
    
    // perform one nio recv operation
    private void performNioOp_recv(boolean bAbortCall,NioDef.NioOpRet nio_op) {
        AssertEx.logic(TcpStat.connected==mStat);
        AssertEx.logic(!mIOErr);
        AssertEx.logic(null!=mRecvCtx);
        
        // Same remaining-count comparison as in send. A read may return fewer bytes than
        // requested.
        int nOldPos = mRecvCtx.buf.remaining();
        AssertEx.logic(nOldPos>0);
        
        // perform nio socket recv
        int nNewPos = -2;
        if(!bAbortCall) {
            try {
                nNewPos = sc().read(mRecvCtx.buf);
            } catch (IOException e) {
                LogEx.e(tag(),"perform nio tcp socket recv failed: "+e.toString());
                // don't rethrow, which will throw an exception to user
            }
        }
        
        // check recv op result
        boolean bRecvOK;
        boolean bRecvDone;
        // A return of 0 lands in the failure branch, as does end of stream.
        if(nNewPos==nOldPos) {
            bRecvOK = true;
            bRecvDone = true;   // recv op done
        } else if(nNewPos>0 && nNewPos<nOldPos) {
            bRecvOK = true;
            // With bRecvAll the op stays pending until the buffer is full. Without it, any
            // positive read completes the op. Example: 100 remaining and 30 read completes only
            // when bRecvAll is false.
            bRecvDone = !mRecvCtx.bRecvAll; // recv op done if RecvAll not specified
        } else {
            bRecvOK = false;    // I/O error or peer close-> recv done
            bRecvDone = true;   
            if(-1==nNewPos){
                LogEx.i(tag(),"peer close this connection gracefully");
            }
        }
        
        // set the recv unfinished, or not
        if(bRecvDone){
            // data1 returns the caller's buffer with its position advanced by the bytes read. It
            // is not flipped here.
            nio_op.setOpResult(bRecvOK);    // need fire callback
        
            // update the buffer position
            nio_op.data1 = mRecvCtx.buf;
        
            // destroy the ctx of an original recv operation, 
            //  which is no longer an overlapped recv operation
            mRecvCtx = null;
        } else {
            nio_op.setOpUnfinished();
        }
        
        // set I/O error flag
        mIOErr = !bRecvOK;
    }
    
    // to invoke parent's protected method
    private SocketChannel sc() {
        return (SocketChannel)getNioChannel();
    }
}
