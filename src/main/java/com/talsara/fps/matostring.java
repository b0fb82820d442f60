/*
 * Captures everything a JSP page or tag writes into an in-memory string instead of sending it on
 * to a client. Each print, println, newLine and write call goes to a PrintWriter that wraps a
 * StringWriter, and toString returns the text gathered so far. The JspWriter passed to newInstance
 * is only stored, so the caller can get it back through getOldJspWriter once capturing is done.
 */
package com.talsara.fps;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.jsp.JspWriter;

/* matostring은 JspWriter의 StringWriter버전입니다.
   캐쉬사용하지 않습니다.
   그냥 StringWriter 이쁘게 wrap해놨다고 보시면 됩니다.  */
public final class matostring extends JspWriter
{
  private StringWriter sout;
  private PrintWriter  out;
  private JspWriter    oldwriter;

  /**
   * Passes a buffer size of 0 and autoflush false to JspWriter; text is never held in a JspWriter
   * buffer here, only in the StringWriter.
   */
  public static matostring newInstance(JspWriter oldwriter)
  {
    return new matostring(0, false, oldwriter);
  }

  public String toString()
  {
    return sout.toString();
  }

  public JspWriter getOldJspWriter()
  {
    return oldwriter;
  }

  private matostring(int size, boolean autoflush, JspWriter oldwriter)
  {
    super(size, autoflush);
    this.oldwriter = oldwriter;
    init();
  }

  /**
   * Replaces both writers with new ones, so any text gathered earlier is dropped; clear and
   * clearBuffer depend on this.
   */
  private void init()
  {
    sout = new StringWriter();
    out  = new PrintWriter(sout);
  }

  public void newLine() throws IOException
  {
    out.println();
  }

  public void print(boolean b) throws IOException
  {
    out.print(b);
  }

  public void print(char c) throws IOException
  {
    out.print(c);
  }

  public void print(int i) throws IOException
  {
    out.print(i);
  }

  public void print(long l) throws IOException
  {
    out.print(l);
  }

  public void print(float f) throws IOException
  {
    out.print(f);
  }

  public void print(double d) throws IOException
  {
    out.print(d);
  }

  public void print(char[] s) throws IOException
  {
    out.print(s);
  }

  public void print(String s) throws IOException
  {
    out.print(s);
  }

  public void print(Object obj) throws IOException
  {
    out.print(obj);
  }

  public void println() throws IOException
  {
    out.println();
  }

  public void println(boolean x) throws IOException
  {
    out.println(x);
  }

  public void println(char x) throws IOException
  {
    out.println(x);
  }

  public void println(int x) throws IOException
  {
    out.println(x);
  }

  public void println(long x) throws IOException
  {
    out.println(x);
  }

  public void println(float x) throws IOException
  {
    out.println(x);
  }

  public void println(double x) throws IOException
  {
    out.println(x);
  }

  public void println(char x[]) throws IOException
  {
    out.println(x);
  }

  public void println(String x) throws IOException
  {
    out.println(x);
  }

  public void println(Object x) throws IOException
  {
    out.println(x);
  }

  /**
   * Never throws for already-flushed content the way a buffered JspWriter can, because flush only
   * pushes text into the same StringWriter; everything written so far is discarded.
   */
  public void clear() throws IOException
  {
    init();
  }

  public void clearBuffer() throws IOException
  {
    init();
  }

  public void flush() throws IOException
  {
    out.flush();
  }

  /**
   * A later clear or clearBuffer makes this writer usable again, since init builds new writers.
   */
  public void close() throws IOException
  {
    out.close();
    sout.close();
  }

  /**
   * Always 0 because there is no fixed-size buffer; text goes straight into the growing
   * StringWriter.
   */
  public int getRemaining()
  {
    return 0;
  }

  public void write(char cbuf[], int off, int len) throws IOException
  {
    out.write(cbuf, off, len);
  }

}
