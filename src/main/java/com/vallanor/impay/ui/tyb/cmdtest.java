/*
 * Wraps a card reader CommandController built from a context and a state listener. Each method
 * sends one reader command with a timeout argument and checks the CommandReturn reply for null
 * fields. Results go back as hex or text through the same listener (cmdctrl.getlistener()) or as
 * return values. The methods share no state except the controller, and fskexit releases the
 * device.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Context;

import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.CommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommandStateChangedListener;

public class cmdtest {

    /**
     * One logger shared by all instances.
     */
    static Logger logger = Logger.getInstance(cmdtest.class);
    byte[] random = null;
    byte[] cash = "12345".getBytes();
    byte[] data = {17, 18, 19, 20, 21, -85, -51, 17, 18, 19, 20, 21, -85, -51, 17, 18, 19, 20, 21, -85, -51, 17, 18, 19,
            20, 21, -85, -51, 67, 49, 51, 51, 53, 65, 55, 57};
    byte[] PAN = {18, 52, 86, 120, -112, 25};
    byte[] pinkey = new byte[12];
    byte[] mackey = new byte[6];
    byte[] deskey = new byte[6];
    byte[] vendor = "123456789012345".getBytes();
    byte[] terid = "32145678".getBytes();
    public CommandController cmdctrl;
    public cmdtest(Context ctx, CommandStateChangedListener listener) {
        // The listener given here is the one every result callback in this class reaches through
        // getlistener().
        cmdctrl = new CommandController(ctx, listener);
    }

    public boolean Get_CardTrack() {
        boolean ret = false;
        new CommandReturn();
        // A null reply, or a reply with neither track, returns false without calling the listener.
        CommandReturn cmdret = cmdctrl.Get_CardTrack(30);
        if (cmdret != null) {
            String cardTrack = "";
            if (cmdret.Return_Track2 != null) {
                // Each present track is hex-encoded and followed by "FF", track 2 first then track
                // 3, and the joined string goes to onGetCardNo.
                cardTrack = Util.BinToHex(cmdret.Return_Track2, 0, cmdret.Return_Track2.length) + "FF";

            }
            if (cmdret.Return_Track3 != null) {
                cardTrack += Util.BinToHex(cmdret.Return_Track3, 0, cmdret.Return_Track3.length);
                cardTrack += "FF";
            }
            if (!cardTrack.equals("")) {
                cmdctrl.getlistener().onGetCardNo(cardTrack);
                ret = true;
            }
        }
        return ret;
    }

    public boolean Get_EncCardTrack() {

        boolean ret = false;
        new CommandReturn();
        byte[] test = {0x01,0x02,0x03};
        CommandReturn cmdret = cmdctrl.Get_EncTrack(0, 2, test , 50);
        // On success the encrypted track hex goes to onGetKsn with a label. On failure onGetKsn
        // receives null, so listeners must accept null there.
        if ((cmdret != null) && (cmdret.Return_PSAMTrack != null)) {
            cmdctrl.getlistener().onGetKsn("磁道密文:\n" + Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length));
            logger.error("cmdtest getksn="+ Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length));
            ret = true;
        } else {
            cmdctrl.getlistener().onGetKsn(null);
            logger.error("cmdtest getksn="+ null);
        }
        return ret;
    }

    public void printData(String  printInfo) {
        // Each comma-separated piece becomes one entry of the string array sent to Set_PtrData.
        String[] str = printInfo.split(",");
        cmdctrl.Set_PtrData(0x02,str,60);
    }

    public String getcardpsw(byte[] testsn, byte[] pinkey,String money) {
        new CommandReturn();
        CommandReturn cmdret = cmdctrl.Get_ExtCtrlConOperator(01, 01, 01, 01, (byte) 0x1f, testsn, money.getBytes(), pinkey, 60);
        String data = null;
        if ((cmdret != null) && (cmdret.Return_RecvData != null)) {
            // Three bytes longer than the reply: byte 0 stays 0 and bytes 1 and 2 hold the reply
            // length. For example, 300 bytes gives 300/256 = 1 and 300%256 = 44, so the hex starts
            // "00012C".
            byte[] rdata = new byte[cmdret.Return_RecvData.length + 3];
            // 长度写入第2、3字节（高位在前）
            rdata[1] = (byte) (cmdret.Return_RecvData.length / 0x100);
            rdata[2] = (byte) (cmdret.Return_RecvData.length % 0x100);

            System.arraycopy(cmdret.Return_RecvData, 0, rdata, 3, cmdret.Return_RecvData.length);
            // Returns null when there is no reply data.
            data = Util.BinToHex(rdata, 0, cmdret.Return_RecvData.length + 3);
            logger.error(data);
        } else {
            logger.error("cmdtest getksn="+ null);
        }
        return data;
    }

    public void getCardNo() {
        logger.debug("getCardNo()");
        new CommandReturn();
        CommandReturn cmdret = cmdctrl.Get_CardNo(100);
        if ((cmdret != null) && (cmdret.Return_CardNo != null)) {
            // Card number bytes are turned into text with the platform default charset.
            String data = "" + new String(cmdret.Return_CardNo);
            cmdctrl.getlistener().onGetCardNo("" + data);
        } else {
            // Failure is reported as a fixed message through the same onGetCardNo callback used
            // for a real card number.
            cmdctrl.getlistener().onGetCardNo("获取卡号失败");
        }
    }

    public void fskexit() {// 关闭当前连接的设备
        logger.debug("fsk关闭连接");
        cmdctrl.ReleaseDevice();
    }

    public void stopCSwiper() {// 退出磁道接收程序，即突然终止获取磁道
        new CommandReturn();
        // Aborts a track read that is still pending.
        cmdctrl.Get_CommExit();
    }

    public boolean get_Pin() {

        boolean ret = false;
        new CommandReturn();
        byte[] lkHash = {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
        // Only the presence of Return_PSAMTrack decides the result, and nothing is passed to the
        // listener.
        CommandReturn cmdret = cmdctrl.Get_PIN((byte) 0x00, (byte) 0x01, cash, lkHash,  null, 30);
        if ((cmdret != null) && (cmdret.Return_PSAMTrack != null)) {
            ret = true;
        }
        return ret;
    }

    public CommandReturn getKSN() {
        CommandReturn cr = null;
        try {
            logger.debug("getKSN()");
            new CommandReturn();
            cr = cmdctrl.Get_PsamNo();
            // The BCD PSAM number is reported as "PSAM:" plus its digits. A missing number or any
            // exception makes the method return null.
            if ((cr != null) && (cr.Return_PSAMNo != null)) {
                cmdctrl.getlistener().onGetKsn("PSAM:" + Util.BcdToString(cr.Return_PSAMNo));
                logger.error("cmdtest getksn="+ Util.BcdToString(cr.Return_PSAMNo));
            } else {
                logger.error("cmdtest getksn="+ null);
                cr = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cr;
    }
}
