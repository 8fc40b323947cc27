/*
 * Splits a plain-text recharge history into RecvInfo records. Records are split on '|' and fields
 * on ','. Each record is added to a list, and a counter that is reset at the start of each parse
 * is increased.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.RecvInfo;

import java.util.ArrayList;

public class RecvListResponse {

    private int recvCount = 0; // 充值记录数量
    private ArrayList<RecvInfo> recvInfoList = null; // 充值记录列表

    public ArrayList<RecvInfo> getRecvInfoList() {
        return this.recvInfoList;
    }

    public int getRecvCount() {
        return recvCount;
    }

    /**
     * For "A,1|B,2" a '|' is appended to give "A,1|B,2|"; the loop cuts "A,1", keeps "B,2|", cuts
     * "B,2", and stops on the empty rest, which gives two records.
     */
    public void parserRecvInfoList(String resultStr) { // 解析充值列表
        int nStart = 0;
        int nEnd = 0;
        recvCount = 0;    // 充值记录数量清零
        if (resultStr == null || resultStr.equals("")){
        	return;
        }
        // The appended '|' lets the last record be cut the same way as the others; without it, the
        // final record would be dropped.
        if ('|' != resultStr.charAt(resultStr.length() - 1)) {
        	resultStr = resultStr + "|";
        }
        // 按"|"逐条切分充值记录
        nEnd = resultStr.indexOf("|");
        while (nEnd != -1) {
            // Two '|' in a row give an empty record string, which still becomes one RecvInfo with
            // an empty order id.
            String transactionInfoStr = resultStr.substring(nStart, nEnd);
            parserRecvInfo(transactionInfoStr);        // 解析充值记录
            nStart = nEnd + 1;
            resultStr = resultStr.substring(nStart);
            nStart = 0;
            nEnd = resultStr.indexOf("|");
        }
    }

    /**
     * Fields are assigned by position: order id, phone number, amount, date, comment. Fields
     * beyond the fifth are ignored, and a missing one is left unset.
     */
    private void parserRecvInfo(String recvInfoStr) { // 解析单笔充值记录
        int nStart = 0, nEnd = 0, nTag = 0;
        RecvInfo recvInfo = new RecvInfo();

        if (recvInfoList == null)
            recvInfoList = new ArrayList<RecvInfo>();

        // 在充值记录信息后面添加","
        if (!recvInfoStr.endsWith(","))
            recvInfoStr += ',';

        // 按","逐个切分字段
        nEnd = recvInfoStr.indexOf(",");
        // For "7,138,50" a ',' is added, and the loop yields "7", "138", "50" with nTag 0, 1, 2;
        // the date and comment stay unset.
        while (nEnd != -1) {
            String infoStr = recvInfoStr.substring(nStart, nEnd);
            if (nTag == 0)
                recvInfo.setOrderId(infoStr);
            else if (nTag == 1)
                recvInfo.setPhoneNumber(infoStr);
            else if (nTag == 2)
                recvInfo.setAmount(infoStr);
            else if (nTag == 3)
                recvInfo.setDate(infoStr);
            else if (nTag == 4)
                recvInfo.setComment(infoStr);
            
            nStart = nEnd + 1;
            recvInfoStr = recvInfoStr.substring(nStart);
            nTag++;
            nStart = 0;
            nEnd = recvInfoStr.indexOf(",");
        }
        // The count grows with each record, even an empty one, so it matches the number of records
        // this parse added.
        recvCount++;                        // 充值记录数量增加
        recvInfoList.add(recvInfo);            // 充值记录信息加入到充值列表中
    }

}
