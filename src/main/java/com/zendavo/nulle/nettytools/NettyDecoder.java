package com.zendavo.nulle.nettytools;

import com.zendavo.nulle.packageParse.PackageParse;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * A frame starts with the marker 0x5e 0x01. Bytes 4-5 hold a little-endian payload length, and the
 * total frame size is that length plus 76. For example, bytes 0x10 0x00 give 16 + 76 = 92.
 */
public class NettyDecoder extends ByteToMessageDecoder {

    public final int BASE_LENGTH = 76;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // Decodes one frame per call; whole frames still buffered come on the next calls, and a
        // frame is at most 0xFFFF + 76 bytes, as its two length bytes allow.
        if (in.readableBytes() >= BASE_LENGTH) {
            int beginReader;
            // Scans one byte at a time for the marker. When fewer than 76 bytes remain it stops,
            // and the skipped bytes are gone.
            while (true) {
                beginReader = in.readerIndex();
                in.markReaderIndex();
                if ((in.readByte()&0xff) == 0x5e && (in.readByte()&0xff) == 0x01) {
                    break;
                }
                in.resetReaderIndex();
                in.readByte();

                if (in.readableBytes() < BASE_LENGTH) {
                    return;
                }
            }

            in.readByte();
            in.readByte();//跳过属相
            int length = (in.readByte()&0xff) + ((in.readByte()<<8)&0xff00)+BASE_LENGTH;//获取长度

            // Rewinds to the marker so the parser gets the whole frame, header included. An
            // incomplete frame is left unread for the next call.
            in.readerIndex(beginReader);

            if (in.readableBytes() < length) {
                return;
            }

            byte[] data =new byte[length];
            in.readBytes(data);

            out.add(PackageParse.parsePackageWithData(data));

        }
    }

}
