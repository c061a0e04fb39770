/*
 * Drains audio chunks from the owning AudioRecorder's buffer queue on a separate thread and writes
 * each one to an output stream, either as is or AES-encrypted with the owner's outputName as the
 * passphrase, or sends it as a datagram. The owner's recording flag is the shared stop signal. The
 * constructor, stopStream and any failure in run can all clear it, and run keeps looping only
 * while it stays set.
 */
package org.rennenix.mixun.audio;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;

import org.rennenix.mixun.crypto.AesCipher;
import org.rennenix.mixun.util.Logger;

class AudioSendThread extends Thread {
	protected OutputStream output = null;
	protected DatagramSocket socket = null;
	protected DatagramPacket packet = null;
	protected AesCipher cipher = null;
	ByteBuffer buffer = null;
	boolean useUdp = true;
	boolean encrypted = false;
	final AudioRecorder owner;
	
    public AudioSendThread(AudioRecorder owner,
		OutputStream out, boolean encrypt) {
    	super();		
    	this.owner = owner;
    	
    	try {        		
    		// to alow null
    		if (out != null) {
    			output = out;
    		}
    		
    		// encrypted is set only after AesCipher is built. If building the cipher throws,
    		// encrypted stays false and the owner's recording flag is cleared instead.
    		if (encrypt) {
    			cipher = new AesCipher(owner.outputName);
    			encrypted = encrypt;
    		}
    	} catch (Exception e) {        		
    		e.printStackTrace();
    		Logger.log("audiodbg", e.getMessage());
    		owner.recording = false;
    	}
    }
    
    /**
     * Clearing the flag ends run's loop at its next check, after which run also flushes and closes
     * the same stream.
     */
    public void stopStream() throws IOException {
    	owner.recording = false;
    	output.flush();
    	output.close();
    }
    
    @Override
    public void run() {
        try {
        	// An empty queue costs a 100 ms sleep before the flag is checked again, so a cleared
        	// flag is noticed within about that time.
        	while (owner.recording) {
        		if(owner.bufferQueue.isEmpty()){
        			Thread.sleep(100);
        			continue;
        		}
        		buffer = ByteBuffer.wrap(owner.bufferQueue.poll());
        		
        		// when set, write to the output stream; otherwise send as a datagram
        		if (useUdp) {
        			if (encrypted) {
        				// Each chunk is encrypted as its own message, so PKCS5 padding grows it,
        				// for example from 100 bytes to 112 bytes.
        				byte [] enc = cipher.encrypt(buffer.array());
        				output.write(enc, 0, enc.length);            
        				output.flush();
        			} else {
        				output.write(buffer.array(), 0, buffer.array().length);
        				output.flush();
        			}
        		} else {
        			packet = new DatagramPacket(buffer.array(), buffer.array().length);
        			socket.send(packet);
        		}
        	}
        	
        	output.flush();
        	output.close();
        } catch (Exception e) {            
        	e.printStackTrace();
        	owner.recording = false;
        }
    }
}
