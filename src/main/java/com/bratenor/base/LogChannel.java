package com.bratenor.base;

/**
 * Each level takes any number of parts that together form one message.
 */
public interface LogChannel {

	void e(Object ... message);
	
	void w(Object ... message);

	void i(Object ... message);

	void d(Object ... message);

	void ds(Object ... message);

	void v(Object ... message);

}
