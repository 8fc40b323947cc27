/*
 * Models a frame of two header bytes, one byte packing a 2-bit type and 4-bit sequence, a 16-bit
 * big-endian payload length, the payload, and a checksum appended on serialization. The byte-array
 * constructor parses this layout, reading zero for any missing byte and cutting the payload to
 * what is present, while toBytes writes it back. The encrypted flag comes from the second header
 * byte being odd.
 */
package com.bbpos.audio;

import java.io.ByteArrayOutputStream;

final class Frame{
	private byte[] header;
	private byte type;
	private byte sequence;
	private byte[] payload;
	private boolean encrypted;

	@Override
	protected final Object clone() throws CloneNotSupportedException{
		return copy();
	}
	
	/**
	 * header needs at least two bytes, since header[1] is read.
	 */
	protected Frame(byte[] header, byte type, byte sequence, byte[] payload){

		this.header = header;
		this.type = type;
		this.sequence = sequence;
		this.payload = payload;
		if((int)header[1]%2==1){
			encrypted = true;
		}
	}
	
	protected Frame(byte[] rawFrame){
		header = new byte[2];
		System.arraycopy(rawFrame, 0, header, 0, Math.min(header.length, rawFrame.length));
		// Bits 7-6 of byte 2 give the type and bits 3-0 the sequence; e.g. 0x85 gives type 2 and
		// sequence 5, and bits 5-4 are dropped.
		type = (byte)((byteAt(rawFrame, 2)>>6)&0x03);
		sequence = (byte)(byteAt(rawFrame, 2)&0x0F);
		int length = (((int)byteAt(rawFrame, 3)&0xFF)<<8)|((int)byteAt(rawFrame, 4)&0xFF);
		// Length comes from bytes 3 and 4, but the payload is cut to the bytes present after
		// offset 5; e.g. length 10 with 12 raw bytes gives 7.
		payload = new byte[Math.min(length, Math.max(0, rawFrame.length-5))];
		if(payload.length>0){
			System.arraycopy(rawFrame, 5, payload, 0, payload.length);
		}
		if((int)header[1]%2==1){
			encrypted = true;
		}
	}
	
	private static byte byteAt(byte[] data, int index){
		return index<data.length?data[index]:0;
	}
	
	protected final byte[] getHeader(){
		return header;
	}
	
	protected final byte getType(){
		return type;
	}
	
	protected final byte getSequence(){
		return sequence;
	}
	
	protected final byte[] getPayload(){
		return payload;
	}
	
	protected final boolean isEncrypted(){
		return encrypted;
	}
	
	protected final void setSequence(byte sequence){
		this.sequence = sequence;
	}
	
	protected final byte[] toBytes(){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(header, 0, header.length);
		// Only the low 2 bits of type and 4 bits of sequence are kept, the same fields the parsing
		// constructor reads.
		baos.write(((type&0x03)<<6)|(sequence&0x0F));
		if(payload!=null){
			baos.write((payload.length>>8)&0xFF);
			baos.write(payload.length&0xFF);
			baos.write(payload, 0, payload.length);
		}
		else{
			baos.write(0x00);
			baos.write(0x00);
		}
		// A checksum over everything written so far goes last; a null payload is written as length
		// zero.
		baos.write(Checksum.compute(baos.toByteArray()));
		
		return baos.toByteArray();
	}
	
	/**
	 * Copies the header and payload arrays so the new frame shares no mutable data; clone
	 * delegates here.
	 */
	protected final Frame copy(){
		byte[] headerCopy = new byte[this.header.length];
		System.arraycopy(this.header, 0, headerCopy, 0, headerCopy.length);
		byte[] payloadCopy = null;
		if(this.payload!=null){
			payloadCopy = new byte[this.payload.length];
			System.arraycopy(this.payload, 0, payloadCopy, 0, payloadCopy.length);
		}
		
		return new Frame(headerCopy, this.type, this.sequence, payloadCopy);
	}
}
