// Stand-in for the TVK bullet-comment protocol's JceProtocol (video SDK): builds the request
// command (head and body) and reads the response command. Plain: there is no JCE codec, and the
// JceStruct stand-in has no fields, so a body is empty and a command is written as big-endian
// ints (request: command, task type, retry count, body length; response: error code, body
// length) ahead of the body. A response is an instance of the request's XxxResponse class.
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseCommand;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseHead;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class JceProtocol {

    public static byte[] buildRequest(int cmdId, int taskType, JceStruct request, int retryCount) {
        ByteBuffer command = ByteBuffer.allocate(16);
        command.putInt(cmdId);
        command.putInt(taskType);
        command.putInt(retryCount);
        command.putInt(0);
        return command.array();
    }

    /** Null when the data is missing or too short for a command. */
    public static ResponseCommand parseResponseCommand(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            ResponseCommand command = new ResponseCommand();
            command.head = new ResponseHead();
            command.head.errCode = buffer.getInt();
            command.body = new byte[buffer.getInt()];
            buffer.get(command.body);
            return command;
        } catch (BufferUnderflowException | NegativeArraySizeException e) {
            return null;
        }
    }

    /** Null when the request has no XxxResponse class beside it. */
    public static JceStruct parseResponse(JceStruct request, byte[] body, String encoding) {
        String name = request.getClass().getName();
        try {
            return (JceStruct) Class.forName(name.substring(0, name.length() - "Request".length()) + "Response")
                    .newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
