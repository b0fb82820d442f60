/*
 * Fixed-size byte block with helpers for filling, comparing and little-endian addition. A block
 * can be filled from a MaTerminatedFile at an offset; a window out of range gives a block of 0xa5
 * bytes instead of throwing.
 */
package com.talsara.aes;

public class MaBlock {
	public int      block_size;
	public byte[]   data;

	MaBlock(int block_size) {
		this.block_size = block_size;
		data = new byte[this.block_size];
	}

	MaBlock(MaTerminatedFile buffer, int offset, int block_size) {
		this.block_size = block_size;
		data = new byte[this.block_size];
		if (offset < 0 || offset + this.block_size > buffer.length) {
  	  		fillWith((byte)0xa5);
		} else {
			System.arraycopy(buffer.data, offset, data, 0, this.block_size);
		}
	}

	void fillWith(byte val) {
		for(int i = 0; i < block_size; i++) {
			this.data[i] = val;
		}
	}

	boolean isPadding(byte val) {
		for(int i = 0; i < this.block_size; i++) {
			if(data[i] != val) {
				return false;
			}
		}
		return true;
	}

	boolean isMark(byte mark, byte padding) {
		if(data[0] != mark) return false;
		for(int i = 1; i < block_size; i ++) {
			if(data[i] != padding) return false;
		}
		return true;
	}

	/**
	 * Adds b to the block as little-endian numbers, with byte 0 least significant, and drops the
	 * final carry; ff 00 plus 01 00 gives 00 01. b needs at least block_size bytes.
	 */
	byte[] addByteArray(byte[] b) {
		byte[] output = new byte[block_size];
		int carry = 0;
		for(int i = 0; i < block_size; i++) {
			int val = (b[i] & 0xFF) + (this.data[i] & 0xFF) + carry;
			output[i] = (byte)(val & 0xFF);
			carry = val >>> 8;
		}
		return output;
	}

	/**
	 * Changes block_size only; data is not reallocated.
	 */
	void setGranularity(int grans) {
		this.block_size = grans;
	}
}
