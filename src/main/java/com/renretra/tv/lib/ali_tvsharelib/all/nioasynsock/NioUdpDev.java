package com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;

/*
 * io device, which operate io via nio channel
 */
class NioUdpDev extends NioDev {
    // tag
    private String tag() {
        return LogEx.tag(this);
    }
    
    // nio udp dev stat
    private enum UdpStat {
        idle,       // initial stat, not bound yet
        ready,      // ready to send &recv
        error,      // error occurs, si. send or recv failed
              
    }
    private UdpStat mStat = UdpStat.idle;
    
    // retain the ctx of an overlapped recv op
    private class RecvCtx {
        ByteBuffer buf;         // data buffer to fill
    }
    private RecvCtx mRecvCtx;   // retain the ctx of an overlapped op
    
    // retain the ctx of an overlapped send operation
    private class SendCtx {
        ByteBuffer buf;         //data bufffer to send
        SocketAddress addr;     //peer address
    }
    private SendCtx mSendCtx;   // retain the ctx of an overlapped op

    // whether happened unrecoverable IOException
    private boolean mIOErr;
    
    /*
     * constructors
     */
    public NioUdpDev() throws IOException {
        // set the op timeout
        setTimeout(40);
    }
    
    /*
     * overlapped nio operations, which will be implemented by asyn worker
     */
    public void nioBind(SocketAddress bind_addr) throws SocketException {
        AssertEx.logic("no bind address",null!=bind_addr);
        // udp socket can be binded only once
        AssertEx.logic("invalid socket status",UdpStat.idle == mStat);

        // UdpDev's internal operation
        dc().socket().bind(bind_addr);
        // set the new Udp status
        mStat = UdpStat.ready;
    }
    
    /**
     * Only one send may be outstanding, and only after a bind. The caller owns buf until the
     * callback returns it in data1.
     */
    public void nioSend(ByteBuffer buf,SocketAddress dest_addr) {
        AssertEx.logic("empty buffer",buf!=null);
        AssertEx.logic("buffer has no remaining space",buf.remaining()>0);
        AssertEx.logic("no send address",dest_addr!=null);
        AssertEx.logic("invalid socket status",UdpStat.ready == mStat);
        AssertEx.logic("overlapped send op",null==mSendCtx);
        
        // don't send data if I/O error has happened
        if(mIOErr) {
            LogEx.e(tag(), "UDP IO error");
            return;
        }
        
        // nio socket send can be implemented as overlapped
        // retain the ctx of this overlapped original send operation
        mSendCtx = new SendCtx();
        mSendCtx.buf = buf;
        mSendCtx.addr = dest_addr;

        // commit an overlapped send op to asyn worker
        commitNioReq(4);
    }
    
    public void nioRecv(ByteBuffer buf) {
        AssertEx.logic("empty buffer",buf!=null);
        AssertEx.logic("buffer has no remaining space",buf.remaining()>0);
        AssertEx.logic("invalid socket status",UdpStat.ready == mStat);
        AssertEx.logic("overlapped recv op",null==mRecvCtx);
        
        // don't recv data if I/O error has happened
        if(mIOErr) {
            LogEx.e(tag(), "UDP IO error");
            return;
        }
                
        // nio socket recv can be implemented as overlapped
        // retain the ctx of this overlapped original recv operation
        mRecvCtx = new RecvCtx();
        mRecvCtx.buf = buf;
        
        // commit an overlapped recv op to asyn worker
        commitNioReq(1);
    }
    
    /*
     * implemented nio channel interfaces
     */
    public SelectableChannel createNioChannel() throws IOException {
        return DatagramChannel.open();
    }
    public void initNioOp(int nio_op) {}
    public void performNioOp(int nio_op,boolean bAbortCall,NioDef.NioOpRet nio_ret) {
        if(4 == nio_op) {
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
    // perform one nio send operation
    private void performNioOp_send(boolean bAbortCall,NioDef.NioOpRet nio_op) {
        AssertEx.logic(UdpStat.ready==mStat); 
        AssertEx.logic(!mIOErr);
        AssertEx.logic(null!=mSendCtx);
        
        int nOldPos = mSendCtx.buf.remaining();
        AssertEx.logic(nOldPos>0);
        
        // perform nio socket send
        int nNewPos = -1;
        if(!bAbortCall) {
            try {
                // For a datagram, send either transfers the whole remaining buffer or nothing, so
                // anything other than the full count, including 0 or the -1 left by an abort or
                // exception, is a failure.
                nNewPos = dc().send(mSendCtx.buf,mSendCtx.addr);
            } catch (IOException e) {
                LogEx.e(tag(),"perform nio udp socket send failed: "+e.toString());
                // don't rethrow
            }
        }
        
        // check send op result
        boolean bSendOK;
        if(nNewPos==nOldPos) {
            bSendOK = true;
        } else {
            bSendOK = false;
        }
        // Unlike TCP there is no unfinished state. Every send completes in one step and always
        // fires the callback.
        nio_op.setOpResult(bSendOK);     // need fire callback
        
        // return user data
        nio_op.data1 = mSendCtx.buf;
        // data2 returns the destination address, so the callback can tell which send finished.
        nio_op.data2 = mSendCtx.addr;

        // destroy the ctx of an original send operation, 
        //  which is no longer an overlapped send operation
        mSendCtx = null;
        
        // set the new socket status
        // set I/O error flag
        mStat = bSendOK ? UdpStat.ready : UdpStat.error;
        mIOErr = !bSendOK;

    }
    
    // perform one nio recv operation
    private void performNioOp_recv(boolean bAbortCall,NioDef.NioOpRet nio_op) {
        AssertEx.logic(UdpStat.ready==mStat);
        AssertEx.logic(!mIOErr);
        AssertEx.logic(null!=mRecvCtx);
        AssertEx.logic(mRecvCtx.buf.remaining()>0);
        
        // perform nio socket recv
        SocketAddress addr = null;
        if(!bAbortCall) {
            try {
            	// a datagram larger than the remaining buffer space is truncated, the rest is discarded
                addr = dc().receive(mRecvCtx.buf);
            } catch (IOException e) {
                LogEx.e(tag(),"perform nio udp socket receive failed: "+e.toString());
                // don't rethrow, which will throw an exception to user
            }
        }
        
        // check recv op result
        boolean bRecvOK = (addr!=null);
        
        // set the recv finished
        nio_op.setOpResult(bRecvOK);    // need fire callback

        // update the buffer position
        nio_op.data1 = mRecvCtx.buf;
        
        // update date source address
        nio_op.data2 = addr;
        
        // destroy the ctx of an original recv operation, 
        //  which is no longer an overlapped recv operation
        mRecvCtx = null;
        
        // set the new socket status
        // set I/O error flag
        mStat = bRecvOK ? UdpStat.ready : UdpStat.error;
        mIOErr = !bRecvOK;
    }
    
    // to invoke parent's protected method
    private DatagramChannel dc() {
        return (DatagramChannel)getNioChannel();
    }
}
