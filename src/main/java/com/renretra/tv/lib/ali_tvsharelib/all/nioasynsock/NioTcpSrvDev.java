package com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/*
 * io device, which operate io via nio channel
 */
class NioTcpSrvDev extends NioDev {
    // tag
    private String tag() {
        return LogEx.tag(this);
    }
    
    // nio tcp server dev stat
    private enum TcpSrvStat {
        idle,       // initial stat, not binded yet
        ready,      // tcp server is binding, ready to accept
        accepting,  // currently an overlapped accept op is in progress
        error,      // this tcp server device just cease to work, there's nothing u can do
    }
    private TcpSrvStat mStat = TcpSrvStat.idle;
    
    /*
     * constructors
     */
    public NioTcpSrvDev() throws IOException {
        // A timeout of 0 is set here, while the other devices use 40. Accept ops wait with this
        // value instead.
        setTimeout(0);
    }
    
    /*
     * interfaces
     */
    public void nioBind(SocketAddress addr) throws IOException {
        AssertEx.logic(null!=addr);
        AssertEx.logic(TcpSrvStat.idle==mStat);
        // Binding happens synchronously on the caller thread, and a failure throws to the caller
        // with the state left idle.
        ssc().socket().bind(addr);
        mStat = TcpSrvStat.ready;
    }
    public void nioAccept() {
        AssertEx.logic(TcpSrvStat.ready==mStat);
        // Accepting blocks a second nioAccept until the result returns the state to ready. Each
        // accepted connection needs a new nioAccept call.
        mStat = TcpSrvStat.accepting;
        commitNioReq(16);
    }
    
    /*
     * implemented nio channel interfaces
     */
    public SelectableChannel createNioChannel() throws IOException {
        return ServerSocketChannel.open();
    }
    public void initNioOp(int nio_op) {} // no nio operation to init
    public void performNioOp(int nio_op, boolean bAbortCall, NioDef.NioOpRet nio_ret) {
        if(16==nio_op) {
            performNioOp_accept(bAbortCall,nio_ret);
        } else {
            AssertEx.logic(false);
        }
    }
    
    /*
     * internal helper methods
     */
    private void performNioOp_accept(boolean bAbortCall,NioDef.NioOpRet nio_op) {
        AssertEx.logic(TcpSrvStat.accepting==mStat);
        SocketChannel accept_sc = null;
        boolean bAccepted = false; // flag, whether accept returned without exception
        if(!bAbortCall) {
            try {
                // accept may return null on a non-blocking channel with no pending connection.
                // That still counts as accepted here and is passed on to the NioTcpDev
                // constructor.
                accept_sc = ssc().accept();
                bAccepted = true;
            } catch (IOException e) {
                LogEx.e(tag(),"perform nio tcp server socket accept failed: "+e.toString());
                // don't rethrow
            }
        }
        
        boolean bNewDev = false; // flag, result of creating new nio dev 
        NioTcpDev ret_tcp_dev = null;
        if(bAccepted) {
            // create an nio tcp device, by simply encapsulating SocketChannel
            try {
                ret_tcp_dev = new NioTcpDev(accept_sc);
                bNewDev = true;
            } catch (IOException e){
                LogEx.e(tag(),"create tcp dev failed: "+e.toString());
            }
        }
        
        if(bNewDev){
            // new connection accepted
            // return result
            nio_op.setOpResult(true);   // should fire finish notify
            // On success data1 carries the new NioTcpDev, already in the connected state.
            nio_op.data1 = ret_tcp_dev;
            // reset the tcp server stat
            mStat = TcpSrvStat.ready;
        } else {
            nio_op.setOpResult(false);  // error occurs
            nio_op.data1 = null;
            // set the tcp server stat
            mStat = TcpSrvStat.error;
        }
    }
    
    // to invoke parent's protected method
    private ServerSocketChannel ssc() {
        return (ServerSocketChannel)getNioChannel();
    }
}
