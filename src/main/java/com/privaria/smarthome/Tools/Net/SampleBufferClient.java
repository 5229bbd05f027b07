/*
 * Wraps a BufferWriter opened at construction, forwards an HTTP entity to it only when the file
 * opened, and closes it.
 */
package com.privaria.smarthome.Tools.Net;

import org.apache.http.HttpEntity;

public class SampleBufferClient {

	protected BufferWriter m_Writer = null;

	public SampleBufferClient(String fileName) {
		m_Writer = new BufferWriter(fileName);
	}
	

	public void onChunkedData(HttpEntity stream) {

		if (stream != null && m_Writer.canWrite()) {

			m_Writer.write(stream);

		}
	}
	

	public void close() {
		
			m_Writer.close();

	}
}
