/*
 * Looks up the MAC address for an IP by scanning the kernel's ARP cache file line by line. Each
 * line is split on whitespace into an ArpItem. The scan stops at the first matching IP with a
 * non-empty MAC, or at end of file. An empty string means no match or a read error.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ArpTable {
    private String tag(){return LogEx.tag(this);}
    //--------------------------------------------------------------------------
    //single instance
    private static ArpTable mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);

        mInst = new ArpTable();
    }

    public static void freeInstIf() {
        if(null != mInst){
            ArpTable tmpInst = mInst;
            mInst = null;
            tmpInst._closeObj();
        }
    }

    public static ArpTable getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst(){return null != mInst;}
    //--------------------------------------------------------------------------
    //access muster in thread_main
    private static final String ARP_PATH = "/proc/net/arp";

    /**
     * Requires a non-empty ip. The do/while(false) only scopes the read, and the reader is closed
     * after it whatever path the loop took.
     */
    public String getMacByIp(String ip){
        AssertEx.logic(StrUtil.isValidStr(ip));

        String resp_mac = "";
        BufferedReader fileBr = null; //read only
        do {
            // 打开并读取 ARP 缓存 文件
            try{
                fileBr = new BufferedReader(new FileReader(ARP_PATH));

                // 忽略第一行，就是表头的那一行
                fileBr.readLine();

                // 从第二行开始读取
                do{
                    String str = fileBr.readLine();
                    // A null line (end of file) or an empty line ends the scan.
                    if(!StrUtil.isValidStr(str)){
                        break;
                    }

                    ArpItem arpItm = parseLine(str);
                    if(null == arpItm){
                        continue;
                    }

                    if(arpItm.ip.equals(ip)){
                        resp_mac = arpItm.mac;
                    }

                    // The loop stops only once a non-empty MAC has been found. A matching line
                    // whose MAC column is empty keeps scanning, and a later match overwrites the
                    // result.
                    if(StrUtil.isValidStr(resp_mac)){
                        break;
                    }
                }while (true);
            } catch (FileNotFoundException e1) {
                LogEx.e(tag(), e1.toString());
            } catch (IOException e1) {
                LogEx.e(tag(), e1.toString());
            }
        } while(false);

        if(null != fileBr){
            try{
                fileBr.close();
            }catch (IOException e){
                LogEx.e(tag(), "close failed: " + e.toString());
            }
        }

        return resp_mac;
    }

    private class ArpItem{
        String ip;
        String mac;

        @Override
        public String toString() {
            return "[" + ip + ";" + mac + "]";
        }
    }

    /**
     * Splits on runs of whitespace and drops lines with fewer than 6 fields. Column 0 is taken as
     * the IP and column 3 as the MAC.
     */
    private ArpItem parseLine(String line){
        String[] itms = line.split("\\s+");
        if(itms.length < 6){
            return null;
        }

        ArpItem newItm = new ArpItem();
        newItm.ip = itms[0];
        newItm.mac = itms[3];
        return newItm;
    }

    //--------------------------------------------------------------------------
    //destroy
    private ArpTable(){}

    private void _closeObj(){

    }
}
