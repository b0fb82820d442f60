/*
 * Stamps barcode images, a logo, text or image watermarks and issue-number text onto the pages of
 * existing PDFs with iText, and can protect the result with a password. The file-based stampers
 * read a source PDF and look for one shared image ending in "_vcall" or "_mcall", or for per-page
 * image files named prefix plus the zero-based page index. They draw each image on the page's
 * over-content, delete the image file and write the stamped PDF. When a user password longer than
 * one character or release mode is requested, stamping first writes strDstName + ".temp.pdf". A
 * second pass through vEncryptPdf or vMakeReleasePdf then writes the encrypted destination and
 * removes the temporary file. The in-memory variants do the same on byte arrays, with images read
 * from files or produced by MaFpsMake2DCode or MaFpsMake2DCodeAI. Caught iText and I/O exceptions
 * are printed and reported as negative status codes, error-text bytes or a null array, depending
 * on the method.
 */
package com.talsara.pdf;

import com.talsara.aria.MaAriaCrypt;
import com.talsara.fps.MaFpsMake2DCode;
import com.talsara.fps.MaFpsMake2DCodeAI;
import com.talsara.futils.MaBase64Utils;
import com.talsara.futils.MaMakeIssueNo;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfLayer;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Holds only static methods and constants and no mutable state, so calls depend on each other only
 * through the files they read, write and delete.
 */
public class MaMake2DInPdf {

	/**
	 * Resolution used by the iInsertImageToPdf overloads that take no DPI argument; 72 / 300 =
	 * 0.24 points per image unit.
	 */
	final static public int DEFAULT_2D_DPI = 300;
	final static public int DEFAULT_NEW_2D_DPI = 450;
	final static public String DEF_BMP_VOICECODE_POSTFIX = new String("_vc");
	/**
	 * Suffix of one shared voice image: strImgPrefix + "_vcall" + ".bmp", when present, is drawn
	 * on every page instead of per-page files and is deleted once every page has been stamped.
	 */
	final static public String DEF_BMP_VOICECODE_ALL = new String("_vcall");
	final static public String DEF_BMP_MOBILECODE_POSTFIX = new String("_mc");
	/**
	 * Suffix of one shared mobile image, used the same way as the voice suffix but only by the
	 * extended stamper when iMobile is 1.
	 */
	final static public String DEF_BMP_MOBILECODE_ALL = new String("_mcall");
	/**
	 * Returned by strPageLandscapeInfo when every page is portrait (this one) or every page is
	 * landscape (the next one) instead of the detailed page list.
	 */
	final static public String DEF_ALL_PAGE_PORTRAIT = new String("APORT");
	final static public String DEF_ALL_PAGE_LANDSCAPE = new String("ALAND");
	
	/**
	 * Makes a one-off owner password from 32 SecureRandom bytes, Base64-encoded into a
	 * 44-character string. The stamping methods pass it straight to the encryption helpers when no
	 * usable owner key was given, and never return it to their caller.
	 */
	private static String strOwnerKey() {
		byte[] abOwnerKey = new byte[32];
		new SecureRandom().nextBytes(abOwnerKey);
		
		return MaBase64Utils.base64Encode(abOwnerKey);
	}
	
	/**
	 * Copies strSrcName to strDstName with AES-128 encryption, with printing as the only granted
	 * permission. Returns 0, -1 for I/O failures such as an unreadable source, or -2 for iText
	 * document errors. A null password or key throws NullPointerException, which is not caught
	 * here.
	 */
	public static int vEncryptPdf(String strSrcName, String strDstName, String strUserPass, String strOwnerKey) {
		int iError = 0;
		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		
		try {
			pdfReader = new PdfReader(strSrcName);
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strDstName));
			// String.getBytes() uses the JVM's default charset, so the bytes of a non-ASCII
			// password depend on that setting.
			pdfStamper.getWriter().setEncryption(strUserPass.getBytes(), strOwnerKey.getBytes(),
					 PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;
		} catch (IOException e) {
			e.printStackTrace();
			iError = -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			iError = -2;
		}
		return iError;
	}
	
	/**
	 * Same as the four-argument form, except that iEncryMode is passed unchanged as iText's
	 * encryption-type argument; the stamping methods feed their bEncrypted parameter in here.
	 */
	public static int vEncryptPdf(String strSrcName, String strDstName, String strUserPass, String strOwnerKey, int iEncryMode) {
		int iError = 0;
		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		
		try {
			pdfReader = new PdfReader(strSrcName);
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strDstName));
			pdfStamper.getWriter().setEncryption(strUserPass.getBytes(), strOwnerKey.getBytes(),
					 PdfWriter.ALLOW_PRINTING, iEncryMode);
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;
		} catch (IOException e) {
			e.printStackTrace();
			iError = -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			iError = -2;
		}
		return iError;
	}
	
	/**
	 * Encrypts with the restricted permission set below. A user password that is null or at most
	 * one character long reaches setEncryption as null. An owner key that is null or at most one
	 * character long is replaced by MaMakeIssueNo.strMaMakeIssueNumberEx(), so "0", the default
	 * the overloads pass, triggers a generated key. Exceptions other than DocumentException return
	 * -1.
	 */
	public static int vMakeReleasePdf(String strSrcName, String strDstName, String strUserPass, String strOwnerKey) {
		int iError = 0;
		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;

		try {
			pdfReader = new PdfReader(strSrcName);
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strDstName));
			PdfWriter pdfWriter = pdfStamper.getWriter();

			byte []abUserPass = null;
			byte []abOwnerKey = null;
			boolean bGenKey = false;
			if(strUserPass != null) {
				if(strUserPass.length() > 1)
					abUserPass = strUserPass.getBytes();
			}

			if(strOwnerKey != null) {
				if(strOwnerKey.length() > 1)
					abOwnerKey = strOwnerKey.getBytes();
				else
					bGenKey = true;
			}
			else
				bGenKey = true;

			// A generated owner key is used for this call only and is not returned, so the caller
			// cannot learn it.
			if(bGenKey == true) {
				String strKey = MaMakeIssueNo.strMaMakeIssueNumberEx();
				abOwnerKey = strKey.getBytes();
			}

			// all permissions except modify, copy, annotate, fill-in, screen readers and assembly
			pdfWriter.setEncryption(abUserPass, abOwnerKey, -1849, PdfWriter.ENCRYPTION_AES_128);
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;
		} catch (IOException e) {
			e.printStackTrace();
			iError = -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			iError = -2;
		} catch(Exception e) {
			e.printStackTrace();
			iError = -1;
		}
		return iError;
	}
	
	/**
	 * Same password and key rules as the four-argument form, with iEncryMode as the encryption
	 * type; -1 for I/O and other exceptions, -2 for document errors.
	 */
	public static int vMakeReleasePdf(String strSrcName, String strDstName, String strUserPass, String strOwnerKey, int iEncryMode) {
		int iError = 0;
		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		
		try {
			pdfReader = new PdfReader(strSrcName);
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strDstName));
			PdfWriter pdfWriter = pdfStamper.getWriter();
			
			byte []abUserPass = null;
			byte []abOwnerKey = null;
			boolean bGenKey = false;
			if(strUserPass != null) {
				if(strUserPass.length() > 1)
					abUserPass = strUserPass.getBytes();
			}
			
			if(strOwnerKey != null) {
				if(strOwnerKey.length() > 1)
					abOwnerKey = strOwnerKey.getBytes();
				else
					bGenKey = true;
			}
			else
				bGenKey = true;
			
			if(bGenKey == true) {
				String strKey = MaMakeIssueNo.strMaMakeIssueNumberEx();
				abOwnerKey = strKey.getBytes();
			}

			// all permissions except modify, copy, annotate, fill-in, screen readers and assembly
			pdfWriter.setEncryption(abUserPass, abOwnerKey, -1849, iEncryMode);
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;
		} catch (IOException e) {
			e.printStackTrace();
			iError = -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			iError = -2;
		} catch(Exception e) {
			e.printStackTrace();
			iError = -1;
		}
		return iError;
	}
	
	/**
	 * Stamps page images with no password, a fixed producer string, 300 DPI sizing, no decryption
	 * and no print script.
	 */
	public static int iInsertImageToPdf(String strSrcName, String strImgPrefix, String strLogoName, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY, 
			String strDstName) {
		return iInsertImageToPdfInternal(strSrcName, strImgPrefix, strLogoName, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY, 
				strDstName, null, "DocSecure", DEFAULT_2D_DPI, 0, 0, 0, 0);
	}
	
	/**
	 * Adds a user password and producer text; a password longer than one character produces an
	 * encrypted output by way of a temporary file.
	 */
	public static int iInsertImageToPdf(String strSrcName, String strImgPrefix, String strLogoName, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY, 
			String strDstName, String strUserPass, String strProducer) {
		return iInsertImageToPdfInternal(strSrcName, strImgPrefix, strLogoName, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, DEFAULT_2D_DPI, 0, 0, 0, 0);
	}
	
	/**
	 * iDecrypt 1 reads the source through byteDecryptPdfFile into memory before iText parses it;
	 * any other value parses the file directly.
	 */
	public static int iInsertImageToPdf(String strSrcName, String strImgPrefix, String strLogoName, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt) {
		return iInsertImageToPdfInternal(strSrcName, strImgPrefix, strLogoName, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, DEFAULT_2D_DPI, iDecrypt, 0, 0, 0);
	}
	
	/**
	 * Unlike the overloads around it, this one always passes 1 for iPrintJs, so its output always
	 * gets the auto-print script.
	 */
	public static int iInsertImageToPdf(String strSrcName, String strImgPrefix, String strLogoName, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDPI, int iDecrypt) {
		return iInsertImageToPdfInternal(strSrcName, strImgPrefix, strLogoName, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDPI, iDecrypt, 1, 0, 0);
	}

	/**
	 * Exposes iPrintJs; only the value 1 adds the script.
	 */
	public static int iInsertImageToPdf(String strSrcName, String strImgPrefix, String strLogoName, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDPI, int iDecrypt, int iPrintJs) {
		return iInsertImageToPdfInternal(strSrcName, strImgPrefix, strLogoName, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDPI, iDecrypt, iPrintJs, 0, 0);
	}

	/**
	 * Passes iReserved through unchanged; page images are still looked up with the .bmp extension.
	 */
	public static int iInsertImageToPdf(String strSrcName, String strImgPrefix, String strLogoName, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDPI, int iDecrypt, int iPrintJs,
			int iReserved) {
		return iInsertImageToPdfInternal(strSrcName, strImgPrefix, strLogoName, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDPI, iDecrypt, iPrintJs, iReserved, 0);
	}

	/**
	 * Picks the output name (the temp file when encrypting) and opens the source, decrypted in
	 * memory when iDecrypt is 1. It adds the optional print script and the no-scaling preference,
	 * stamps images and logo page by page, sets the Info entries and closes. Last, it encrypts the
	 * temp file into strDstName. Returns 0, -1 for I/O errors such as a missing source or logo, -2
	 * for iText document errors, or the code from vEncryptPdf.
	 */
	static int iInsertImageToPdfInternal(String strSrcName, String strImgPrefix, String strLogoName, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDPI, int iDecrypt, int iPrintJs, int iReserved, int bImgExtJPG) {

		int iError = 0;
		boolean bEncryptPdf = false;
		String strTempName = new String();
		// Passwords of length 0 or 1 count as none, so a password of "0" writes straight to
		// strDstName without encryption.
		if(strUserPass != null) {
			if(strUserPass.length() > 1) {
				strTempName = strDstName + ".temp.pdf";
				bEncryptPdf = true;
			}
			else
				strTempName = strDstName;
		}
		else
			strTempName = strDstName;

		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;

		try {
			Image img = null;
			if(iDecrypt == 1) {
				byte []abContent = byteDecryptPdfFile(strSrcName);
				pdfReader = new PdfReader(abContent);
			} else {
				pdfReader = new PdfReader(strSrcName);
			}

			// When encrypting, the stamper writes only the temp file; strDstName is created later
			// by vEncryptPdf.
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strTempName));

			PdfWriter pdfWriter = pdfStamper.getWriter();

			// Document-level JavaScript that opens the viewer's print dialog (bUI true, not
			// silent) without shrink-to-fit and then closes the document.
			if(iPrintJs == 1) {
				String strJS = "this.print({bUI: true,bSilent: false,fit:true, bShrinkToFit: false});\r\n"
					+"this.closeDoc();"	;
				pdfWriter.addJavaScript(strJS);
			}

			// Sets the viewer preference for no print scaling, so a printed page keeps the sizes
			// computed from the DPI below.
			pdfStamper.addViewerPreference(PdfName.PRINTSCALING, PdfName.NONE);	

			Image imgTalsaRaLogo = null;
			// The logo shrink factor is fixed, not taken from iDPI; a logo iText reports as 500
			// wide becomes 500 × 0.24 = 120 points.
			final float fLogoScale = (float)0.24;

			// Points per image unit at iDPI: 72 / 300 = 0.24 and 72 / 600 = 0.12. Every barcode
			// image's reported size is multiplied by this value.
			final float fDstDPI = (float)(72.0 / iDPI);
			float fImgWidth = 0.0f;
			float fImgHeight = 0.0f;
			float fDstImgWidth = 0.0f;
			float fDstImgHeight = 0.0f;

			boolean bLogo = false;
			// The logo is drawn only when both offsets are positive; an offset of 0 on either axis
			// turns it off even if strLogoName is set.
			if(iLogoOffsetX > 0 && iLogoOffsetY > 0)
				bLogo = true;

			if(bLogo) {
				imgTalsaRaLogo = Image.getInstance(strLogoName);
				imgTalsaRaLogo.setAbsolutePosition(iLogoOffsetX, iLogoOffsetY);
				imgTalsaRaLogo.scaleAbsolute(imgTalsaRaLogo.getScaledWidth()*fLogoScale, imgTalsaRaLogo.getScaledHeight()*fLogoScale);
			}

			// A shared image wins over per-page files. If prefix + "_vcall.bmp" exists, that
			// single image goes on every page and no per-page file is read or deleted.
			File file = new File(strImgPrefix + DEF_BMP_VOICECODE_ALL + ".bmp");
			if(file.isFile()) {
				img = Image.getInstance(strImgPrefix + DEF_BMP_VOICECODE_ALL +".bmp");
				img.setAbsolutePosition(iOffsetX, iOffsetY);
				// A 600 × 600 image at 300 DPI gives 600 × 0.24 = 144 points on each side.
				if(fDstImgWidth==0)
					fDstImgWidth = img.getScaledWidth() * fDstDPI;
				if(fDstImgHeight==0)
					fDstImgHeight = img.getScaledHeight() * fDstDPI;
				img.scaleAbsolute(fDstImgWidth, fDstImgHeight);

				// iText pages are 1-based, and the over-content draws on top of the existing page
				// content.
				for(int i=1; i<=pdfReader.getNumberOfPages();i++){
					PdfContentByte cb = pdfStamper.getOverContent(i);
					cb.addImage(img,false);
					if(bLogo)
						cb.addImage(imgTalsaRaLogo,false);
				}

				// The shared file is consumed: it is deleted after the last page, so a second call
				// with the same prefix falls back to per-page files.
				file.delete();
			} 
			else
			{
				// Per-page mode: page i uses strImgPrefix + (i-1) + ".bmp", or ".jpg" when
				// bImgExtJPG is 1, so page 1 reads prefix0.bmp. A page without its file gets
				// neither image nor logo.
				for(int i=1; i<=pdfReader.getNumberOfPages();i++){
					PdfContentByte cb = pdfStamper.getOverContent(i);
					String strImagePageFile;
					if(bImgExtJPG == 1)
						strImagePageFile = strImgPrefix+(i-1)+".jpg";
					else
						strImagePageFile = strImgPrefix+(i-1)+".bmp";
					File imgFile = new File(strImagePageFile);
					
					if(imgFile.isFile()) 
					{
						img = Image.getInstance(strImagePageFile);

						img.setAbsolutePosition(iOffsetX, iOffsetY);
						// Width and height come from the first image found and are reused on every
						// later page, so all page images are drawn at the first one's size even if
						// their pixel sizes differ.
						if(fDstImgWidth==0)
							fDstImgWidth = img.getScaledWidth() * fDstDPI;
						if(fDstImgHeight==0)
							fDstImgHeight = img.getScaledHeight() * fDstDPI;

						img.scaleAbsolute(fDstImgWidth, fDstImgHeight);
						cb.addImage(img,false);

						if(bLogo)
							cb.addImage(imgTalsaRaLogo,false);

						// Each page image is deleted right after it is added, before the PDF is
						// written; a failure later in the call still leaves these files removed.
						imgFile.delete();
					}
				}
			}

			// Keeps the other Info entries read from the source and overwrites these five;
			// strProducer fills Keywords, Creator and Author.
			HashMap<String, String> info = pdfReader.getInfo();
			info.put("Title", "Secure document (2D Barcode)");
			info.put("Subject", "Secure document");
			info.put("Keywords", strProducer);
			info.put("Creator", strProducer);
			info.put("Author", strProducer);
			pdfStamper.setMoreInfo(info);

			// Closing the stamper writes the output. The reader is closed afterwards because the
			// stamper still reads pages from it while closing.
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;

		} catch (IOException e) {
			e.printStackTrace();
			iError = -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			iError = -2;
		}

		// Encryption runs only after a successful stamping pass. The temp file is deleted whatever
		// vEncryptPdf returns, and the random owner key is not given back.
		if(iError==0 && bEncryptPdf)
		{
			iError = vEncryptPdf(strTempName, strDstName, strUserPass, strOwnerKey());
			File file = new File(strTempName);
			file.delete();
		}

		return iError;
	}
	
	/**
	 * Defaults for the extended stamper: fixed size off, release mode off, watermark and issue
	 * number off, and encryption mode 2. The owner key is "0", one character and so replaced by a
	 * random key when a password is set, and images are read as .bmp.
	 */
	public static int iInsertImageToPdfEx(String strSrcName, int iPageBmp, String strImgPageBodyPrefix, int iPageDPI, int iPageOffsetX, int iPageOffsetY, 
			int iVoice, String strImgVoicePrefix, int iVoiceDPI, int iVoiceOffsetX, int iVoiceOffsetY,
			String strImgMobilePrefix, int iMobile, int iMobileDPI, int iMobileOffsetX, int iMobileOffsetY,
			int iLogo, String strLogoName, int iLogoDPI, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt, int iPrintJs) {
		return iInsertImageToPdfInternalEx(strSrcName, iPageBmp, strImgPageBodyPrefix, iPageDPI, iPageOffsetX, iPageOffsetY,
				iVoice, strImgVoicePrefix, iVoiceDPI, iVoiceOffsetX, iVoiceOffsetY,
				strImgMobilePrefix, iMobile, iMobileDPI, iMobileOffsetX, iMobileOffsetY,
				iLogo, strLogoName, iLogoDPI, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDecrypt, iPrintJs, 0,
				0, 0, 0, 0, "0", 0.1f, 45, 0, "0", 0, 0, 0, 2, "0", 0, "0", 0, "0", 0, 0, 0);
	}
	
	/**
	 * Adds iFixedSize. With 0 every page-body image is drawn at the first one's size; with any
	 * other value each is sized from its own dimensions.
	 */
	public static int iInsertImageToPdfEx(String strSrcName, int iPageBmp, String strImgPageBodyPrefix, int iPageDPI, int iPageOffsetX, int iPageOffsetY, 
			int iVoice, String strImgVoicePrefix, int iVoiceDPI, int iVoiceOffsetX, int iVoiceOffsetY,
			String strImgMobilePrefix, int iMobile, int iMobileDPI, int iMobileOffsetX, int iMobileOffsetY,
			int iLogo, String strLogoName, int iLogoDPI, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt, int iPrintJs, int iFixedSize) {
		return iInsertImageToPdfInternalEx(strSrcName, iPageBmp, strImgPageBodyPrefix, iPageDPI, iPageOffsetX, iPageOffsetY,
				iVoice, strImgVoicePrefix, iVoiceDPI, iVoiceOffsetX, iVoiceOffsetY,
				strImgMobilePrefix, iMobile, iMobileDPI, iMobileOffsetX, iMobileOffsetY,
				iLogo, strLogoName, iLogoDPI, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDecrypt, iPrintJs, iFixedSize,
				0, 0, 0, 0, "0", 0.1f, 45, 0, "0", 0, 0, 0, 2, "0", 0, "0", 0, "0", 0, 0, 0);
	}
	
	/**
	 * Adds iRelease: 1 sends the output through vMakeReleasePdf, even when no user password is
	 * given.
	 */
	public static int iInsertImageToPdfEx(String strSrcName, int iPageBmp, String strImgPageBodyPrefix, int iPageDPI, int iPageOffsetX, int iPageOffsetY, 
			int iVoice, String strImgVoicePrefix, int iVoiceDPI, int iVoiceOffsetX, int iVoiceOffsetY,
			String strImgMobilePrefix, int iMobile, int iMobileDPI, int iMobileOffsetX, int iMobileOffsetY,
			int iLogo, String strLogoName, int iLogoDPI, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt, int iPrintJs, int iFixedSize, int iRelease) {
		return iInsertImageToPdfInternalEx(strSrcName, iPageBmp, strImgPageBodyPrefix, iPageDPI, iPageOffsetX, iPageOffsetY,
				iVoice, strImgVoicePrefix, iVoiceDPI, iVoiceOffsetX, iVoiceOffsetY,
				strImgMobilePrefix, iMobile, iMobileDPI, iMobileOffsetX, iMobileOffsetY,
				iLogo, strLogoName, iLogoDPI, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDecrypt, iPrintJs, iFixedSize, iRelease,
				0, 0, 0, "0", 0.1f, 45, 0, "0", 0, 0, 0, 2, "0", 0, "0", 0, "0", 0, 0, 0);
	}

	/**
	 * Adds bImgExtJPG: 1 reads page-body images as .jpg, while voice and mobile images are always
	 * read as .bmp.
	 */
	public static int iInsertImageToPdfEx(String strSrcName, int iPageBmp, String strImgPageBodyPrefix, int iPageDPI, int iPageOffsetX, int iPageOffsetY, 
			int iVoice, String strImgVoicePrefix, int iVoiceDPI, int iVoiceOffsetX, int iVoiceOffsetY,
			String strImgMobilePrefix, int iMobile, int iMobileDPI, int iMobileOffsetX, int iMobileOffsetY,
			int iLogo, String strLogoName, int iLogoDPI, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt, int iPrintJs, int iFixedSize, int iRelease, int bImgExtJPG) {
		return iInsertImageToPdfInternalEx(strSrcName, iPageBmp, strImgPageBodyPrefix, iPageDPI, iPageOffsetX, iPageOffsetY,
				iVoice, strImgVoicePrefix, iVoiceDPI, iVoiceOffsetX, iVoiceOffsetY,
				strImgMobilePrefix, iMobile, iMobileDPI, iMobileOffsetX, iMobileOffsetY,
				iLogo, strLogoName, iLogoDPI, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDecrypt, iPrintJs, iFixedSize, iRelease,
				0, 0, 0, "0", 0.1f, 45, 0, "0", 0, 0, 0, 2, "0", 0, "0", 0, "0", 0, 0, bImgExtJPG);
	}
	
	/**
	 * Adds the text watermark settings; the issue number stays off and the encryption mode stays 2
	 * with owner key "0".
	 */
	public static int iInsertImageToPdfEx(String strSrcName, int iPageBmp, String strImgPageBodyPrefix, int iPageDPI, int iPageOffsetX, int iPageOffsetY, 
			int iVoice, String strImgVoicePrefix, int iVoiceDPI, int iVoiceOffsetX, int iVoiceOffsetY,
			String strImgMobilePrefix, int iMobile, int iMobileDPI, int iMobileOffsetX, int iMobileOffsetY,
			int iLogo, String strLogoName, int iLogoDPI, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt, int iPrintJs, int iFixedSize, int iRelease, 
			int iFreeTextWatermark, int iTrackTile, int iTrackOverContent,
			String strWmText, float fWmOpacity, float fWmRotation, int iWmFont, String strWmFontName, int iWmView, int iWmPrint) {
		return iInsertImageToPdfInternalEx(strSrcName, iPageBmp, strImgPageBodyPrefix, iPageDPI, iPageOffsetX, iPageOffsetY,
				iVoice, strImgVoicePrefix, iVoiceDPI, iVoiceOffsetX, iVoiceOffsetY,
				strImgMobilePrefix, iMobile, iMobileDPI, iMobileOffsetX, iMobileOffsetY,
				iLogo, strLogoName, iLogoDPI, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDecrypt, iPrintJs, iFixedSize, iRelease,
				iFreeTextWatermark, iTrackTile, iTrackOverContent, strWmText, fWmOpacity, fWmRotation, iWmFont, strWmFontName, iWmView, iWmPrint, 0, 2, "0", 0, "0", 0, "0", 0, 0, 0);
	}
	
	/**
	 * Same as the previous overload plus iTmp1, which is only passed through.
	 */
	public static int iInsertImageToPdfEx(String strSrcName, int iPageBmp, String strImgPageBodyPrefix, int iPageDPI, int iPageOffsetX, int iPageOffsetY, 
			int iVoice, String strImgVoicePrefix, int iVoiceDPI, int iVoiceOffsetX, int iVoiceOffsetY,
			String strImgMobilePrefix, int iMobile, int iMobileDPI, int iMobileOffsetX, int iMobileOffsetY,
			int iLogo, String strLogoName, int iLogoDPI, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt, int iPrintJs, int iFixedSize, int iRelease, 
			int iFreeTextWatermark, int iTrackTile, int iTrackOverContent,
			String strWmText, float fWmOpacity, float fWmRotation, int iWmFont, String strWmFontName, int iWmView, int iWmPrint,
			int iTmp1) {
		return iInsertImageToPdfInternalEx(strSrcName, iPageBmp, strImgPageBodyPrefix, iPageDPI, iPageOffsetX, iPageOffsetY,
				iVoice, strImgVoicePrefix, iVoiceDPI, iVoiceOffsetX, iVoiceOffsetY,
				strImgMobilePrefix, iMobile, iMobileDPI, iMobileOffsetX, iMobileOffsetY,
				iLogo, strLogoName, iLogoDPI, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDecrypt, iPrintJs, iFixedSize, iRelease,
				iFreeTextWatermark, iTrackTile, iTrackOverContent, strWmText, fWmOpacity, fWmRotation, iWmFont, strWmFontName, iWmView, iWmPrint, iTmp1, 2, "0", 0, "0", 0, "0", 0, 0, 0);
	}
	
	/**
	 * Lets the caller choose the encryption mode and owner key; iTmp1 is passed as 0 and the issue
	 * number stays off.
	 */
	public static int iInsertImageToPdfEx(String strSrcName, int iPageBmp, String strImgPageBodyPrefix, int iPageDPI, int iPageOffsetX, int iPageOffsetY, 
			int iVoice, String strImgVoicePrefix, int iVoiceDPI, int iVoiceOffsetX, int iVoiceOffsetY,
			String strImgMobilePrefix, int iMobile, int iMobileDPI, int iMobileOffsetX, int iMobileOffsetY,
			int iLogo, String strLogoName, int iLogoDPI, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt, int iPrintJs, int iFixedSize, int iRelease, int iFreeTextWatermark, int iTrackTile, int iTrackOverContent, 
			String strWmText, float fWmOpacity, float fWmRotation, int iWmFont, String strWmFontName, int iWmView, int iWmPrint,
			int bEncrypted, String strOwnerKey) {
		return iInsertImageToPdfInternalEx(strSrcName, iPageBmp, strImgPageBodyPrefix, iPageDPI, iPageOffsetX, iPageOffsetY,
				iVoice, strImgVoicePrefix, iVoiceDPI, iVoiceOffsetX, iVoiceOffsetY,
				strImgMobilePrefix, iMobile, iMobileDPI, iMobileOffsetX, iMobileOffsetY,
				iLogo, strLogoName, iLogoDPI, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDecrypt, iPrintJs, iFixedSize, iRelease,
				iFreeTextWatermark, iTrackTile, iTrackOverContent, strWmText, fWmOpacity, fWmRotation, iWmFont, strWmFontName, iWmView, iWmPrint, 0, bEncrypted, strOwnerKey, 0, "0", 0, "0", 0, 0, 0);
	}

	/**
	 * Adds the issue-number text settings; images are read as .bmp.
	 */
	public static int iInsertImageToPdfEx(String strSrcName, int iPageBmp, String strImgPageBodyPrefix, int iPageDPI, int iPageOffsetX, int iPageOffsetY, 
			int iVoice, String strImgVoicePrefix, int iVoiceDPI, int iVoiceOffsetX, int iVoiceOffsetY,
			String strImgMobilePrefix, int iMobile, int iMobileDPI, int iMobileOffsetX, int iMobileOffsetY,
			int iLogo, String strLogoName, int iLogoDPI, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt, int iPrintJs, int iFixedSize, int iRelease, int iFreeTextWatermark, int iTrackTile, int iTrackOverContent, 
			String strWmText, float fWmOpacity, float fWmRotation, int iWmFont, String strWmFontName, int iWmView, int iWmPrint,
			int iTmp1, int bEncrypted, String strOwnerKey, 
			int iIssueNoEnabled, String strIssueText, int iIssueSize, String strIssueFontName, int iIssueTextX, int iIssueTextY) {
		return iInsertImageToPdfInternalEx(strSrcName, iPageBmp, strImgPageBodyPrefix, iPageDPI, iPageOffsetX, iPageOffsetY,
				iVoice, strImgVoicePrefix, iVoiceDPI, iVoiceOffsetX, iVoiceOffsetY,
				strImgMobilePrefix, iMobile, iMobileDPI, iMobileOffsetX, iMobileOffsetY,
				iLogo, strLogoName, iLogoDPI, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDecrypt, iPrintJs, iFixedSize, iRelease,
				iFreeTextWatermark, iTrackTile, iTrackOverContent, strWmText, fWmOpacity, fWmRotation, iWmFont, strWmFontName, iWmView, iWmPrint, iTmp1, bEncrypted, strOwnerKey, iIssueNoEnabled, strIssueText, iIssueSize, strIssueFontName, iIssueTextX, iIssueTextY, 0);
	}
	
	/**
	 * Full public form, in which every setting comes from the caller.
	 */
	public static int iInsertImageToPdfEx(String strSrcName, int iPageBmp, String strImgPageBodyPrefix, int iPageDPI, int iPageOffsetX, int iPageOffsetY, 
			int iVoice, String strImgVoicePrefix, int iVoiceDPI, int iVoiceOffsetX, int iVoiceOffsetY,
			String strImgMobilePrefix, int iMobile, int iMobileDPI, int iMobileOffsetX, int iMobileOffsetY,
			int iLogo, String strLogoName, int iLogoDPI, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt, int iPrintJs, int iFixedSize, int iRelease, int iFreeTextWatermark, int iTrackTile, int iTrackOverContent, 
			String strWmText, float fWmOpacity, float fWmRotation, int iWmFont, String strWmFontName, int iWmView, int iWmPrint,
			int iTmp1, int bEncrypted, String strOwnerKey, int iIssueNoEnabled, String strIssueText, int iIssueSize, String strIssueFontName, int iIssueTextX, int iIssueTextY,
			int bImgExtJPG) {
		return iInsertImageToPdfInternalEx(strSrcName, iPageBmp, strImgPageBodyPrefix, iPageDPI, iPageOffsetX, iPageOffsetY,
				iVoice, strImgVoicePrefix, iVoiceDPI, iVoiceOffsetX, iVoiceOffsetY,
				strImgMobilePrefix, iMobile, iMobileDPI, iMobileOffsetX, iMobileOffsetY,
				iLogo, strLogoName, iLogoDPI, iLogoOffsetX, iLogoOffsetY,
				strDstName, strUserPass, strProducer, iDecrypt, iPrintJs, iFixedSize, iRelease,
				iFreeTextWatermark, iTrackTile, iTrackOverContent, strWmText, fWmOpacity, fWmRotation, iWmFont, strWmFontName, iWmView, iWmPrint, iTmp1, bEncrypted, strOwnerKey, iIssueNoEnabled, strIssueText, iIssueSize, strIssueFontName, iIssueTextX, iIssueTextY, bImgExtJPG);
	}
	
	/**
	 * Loads the logo and any shared voice or mobile images once. On each page it draws the
	 * page-body image, the logo only on pages that got a body image, then the voice and mobile
	 * images, and it adds the optional watermark and issue number before closing. A source that is
	 * not a regular file returns -99 and writes nothing. Other codes: -1 I/O, -2 iText document
	 * error, -3 watermark failure, -5 issue-number failure (which replaces -3), or the code from
	 * the encryption step.
	 */
	static int iInsertImageToPdfInternalEx(String strSrcName, int iPageBmp, String strImgPageBodyPrefix, int iPageDPI, int iPageOffsetX, int iPageOffsetY, 
			int iVoice, String strImgVoicePrefix, int iVoiceDPI, int iVoiceOffsetX, int iVoiceOffsetY,
			String strImgMobilePrefix, int iMobile, int iMobileDPI, int iMobileOffsetX, int iMobileOffsetY,
			int iLogo, String strLogoName, int iLogoDPI, int iLogoOffsetX, int iLogoOffsetY,
			String strDstName, String strUserPass, String strProducer, int iDecrypt, int iPrintJs, int iFixedSize, int iRelease, int iFreeTextWatermark, int iTrackTile, int iTrackOverContent, 
			String strWmText, float fWmOpacity, float fWmRotation, int iWmFont, String strWmFontName, int iWmView, int iWmPrint,
			int iTmp1, int bEncrypted, String strOwnerKey,
			int iIssueNoEnabled, String strIssueText, int iIssueSize, String strIssueFontName, int iIssueTextX, int iIssueTextY,
			int bImgExtJPG) {
		
		int iError = 0;
		boolean bEncryptPdf = false;
		boolean bReleasePdf = false;

		String strTempName = new String();
		// Passwords of length 0 or 1 count as absent.
		if(strUserPass != null) {
			if(strUserPass.length() > 1)
				bEncryptPdf = true;
		}

		// Encryption or release mode stamps into strDstName + ".temp.pdf" first; the final file is
		// then written by the encryption helper.
		if(bEncryptPdf || (iRelease == 1))
			strTempName = strDstName + ".temp.pdf";
		else
			strTempName = strDstName;

		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;

		try {
			File file = new File(strSrcName);
			if(file.isFile()) {
				if(iDecrypt == 1) {
					byte []abContent = byteDecryptPdfFile(strSrcName);
					pdfReader = new PdfReader(abContent);
				} else {
					pdfReader = new PdfReader(strSrcName);
				}

				pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strTempName));

				PdfWriter pdfWriter = pdfStamper.getWriter();
				if(iPrintJs == 1) {
					String strJS = "this.print({bUI: true,bSilent: false,fit:true, bShrinkToFit: false});\r\n"
						+"this.closeDoc();"	;
					pdfWriter.addJavaScript(strJS);
				}

				pdfStamper.addViewerPreference(PdfName.PRINTSCALING, PdfName.NONE);	

				// Each image kind has its own DPI, so iPageDPI 300 gives 0.24 and iVoiceDPI 450
				// gives 0.16 points per image unit.
				final float fDstPageBodyDPI = (float)(72.0 / iPageDPI);
				float fPageBodyWidth = 0.0f;
				float fPageBodyHeight = 0.0f;

				final float fDstPageVoiceDPI = (float)(72.0 / iVoiceDPI);
				float fDstVoiceWidth = 0.0f;
				float fDstVoiceHeight = 0.0f;

				final float fDstMobileDPI = (float)(72.0 / iMobileDPI);
				float fDstMobileWidth = 0.0f;
				float fDstMobileHeight = 0.0f;

				Image imgPageBody = null;

				// Unlike iInsertImageToPdfInternal, the logo scale here comes from iLogoDPI rather
				// than a fixed 0.24: a 500-wide logo at iLogoDPI 600 becomes 60 points.
				final float fLogoDstDPI = (float)(72.0 / iLogoDPI);

				Image imgTalsaRaLogo = null;

				// Voice and mobile modes: 0 means none, 1 means one shared "all" image for every
				// page, and 2 means looking for a per-page file on each page.
				int iVoiceMode = 0;
				Image imgVoice = null;
				int iMobileMode = 0;
				Image imgMobile = null;
				File fileVoice = null;
				File fileMobile = null;
				// Counts pages that received a page-body image; a count of zero leads to a console
				// note after closing.
				int iFlagIssue = 0;
				String strNowPageBmp = new String();

				// With iLogo 1 the logo file must load, and a missing or unreadable file aborts
				// the whole call before any page is stamped.
				if(iLogo == 1) {
					imgTalsaRaLogo = Image.getInstance(strLogoName);
					imgTalsaRaLogo.setAbsolutePosition(iLogoOffsetX, iLogoOffsetY);
					imgTalsaRaLogo.scaleAbsolute(imgTalsaRaLogo.getScaledWidth()*fLogoDstDPI, imgTalsaRaLogo.getScaledHeight()*fLogoDstDPI);
				}

				// The shared voice image is sized here, once; mode 2 leaves sizing to the first
				// per-page voice file.
				if(iVoice == 1) {
					fileVoice = new File(strImgVoicePrefix + DEF_BMP_VOICECODE_ALL + ".bmp");
					if(fileVoice.isFile()) {
						imgVoice = Image.getInstance(strImgVoicePrefix + DEF_BMP_VOICECODE_ALL + ".bmp");
						imgVoice.setAbsolutePosition(iVoiceOffsetX, iVoiceOffsetY);
						if(fDstVoiceWidth==0)
							fDstVoiceWidth = imgVoice.getScaledWidth() * fDstPageVoiceDPI;
						if(fDstVoiceHeight==0)
							fDstVoiceHeight = imgVoice.getScaledHeight() * fDstPageVoiceDPI;
						imgVoice.scaleAbsolute(fDstVoiceWidth, fDstVoiceHeight);
						iVoiceMode = 1;
					} 
					else
						iVoiceMode = 2;
				}
				
				// The mobile image follows the same rules as the voice image, with its own prefix,
				// DPI and offsets.
				if(iMobile == 1) {
					fileMobile = new File(strImgMobilePrefix + DEF_BMP_MOBILECODE_ALL + ".bmp");
					if(fileMobile.isFile()) {
						imgMobile = Image.getInstance(strImgMobilePrefix + DEF_BMP_MOBILECODE_ALL +".bmp");
						imgMobile.setAbsolutePosition(iMobileOffsetX, iMobileOffsetY);
						if(fDstMobileWidth==0)
							fDstMobileWidth = imgMobile.getScaledWidth() * fDstMobileDPI;
						if(fDstMobileHeight==0)
							fDstMobileHeight = imgMobile.getScaledHeight() * fDstMobileDPI;
						imgMobile.scaleAbsolute(fDstMobileWidth, fDstMobileHeight);
						iMobileMode = 1;
					} 
					else
						iMobileMode = 2;
				}
				
				// Draw order on each page is body, logo, voice, mobile, so later images cover
				// earlier ones where they overlap.
				for(int nowPage=1; nowPage<=pdfReader.getNumberOfPages();nowPage++){
					PdfContentByte cb = pdfStamper.getOverContent(nowPage);

					// Page-body file for page n is strImgPageBodyPrefix + (n-1) with .jpg or .bmp,
					// so page 3 reads prefix2.bmp by default.
					if(iPageBmp == 1) {
						if(bImgExtJPG == 1)
							strNowPageBmp = strImgPageBodyPrefix+(nowPage-1)+".jpg";
						else
							strNowPageBmp = strImgPageBodyPrefix+(nowPage-1)+".bmp";
						File filePageBody = new File(strNowPageBmp);
						if(filePageBody.isFile())	{
							imgPageBody = Image.getInstance(strNowPageBmp);
							imgPageBody.setAbsolutePosition(iPageOffsetX, iPageOffsetY);
							// iFixedSize 0 fixes the size from the first body image found; any
							// other value recomputes it for each page from that page's own image.
							if(iFixedSize == 0) {
								if(fPageBodyWidth==0)
									fPageBodyWidth = imgPageBody.getScaledWidth() * fDstPageBodyDPI;
								if(fPageBodyHeight==0)
									fPageBodyHeight = imgPageBody.getScaledHeight() * fDstPageBodyDPI;
							} else {
								fPageBodyWidth = imgPageBody.getScaledWidth() * fDstPageBodyDPI;
								fPageBodyHeight = imgPageBody.getScaledHeight() * fDstPageBodyDPI;
							}
							imgPageBody.scaleAbsolute(fPageBodyWidth, fPageBodyHeight);
							cb.addImage(imgPageBody,false);
							// The page-body file is removed right after it is drawn; its image has
							// already been handed to the content byte.
							imgPageBody = null;
							filePageBody.delete();

							if(iLogo==1)
								cb.addImage(imgTalsaRaLogo,false);

							// Counts only pages whose body file existed, not all pages.
							iFlagIssue++;
						}
					}

					// Mode 1 reuses the one shared image object on every page. Mode 2 reads prefix
					// + (page-1) + ".bmp", draws it and deletes it, and a page without such a file
					// gets no voice image.
					if(iVoiceMode == 1) {
						cb.addImage(imgVoice,false);
					} else if(iVoiceMode == 2) {
						fileVoice = new File(strImgVoicePrefix + (nowPage-1) + ".bmp");
						if(fileVoice.isFile()) {
							imgVoice = Image.getInstance(strImgVoicePrefix + (nowPage-1) + ".bmp");
							imgVoice.setAbsolutePosition(iVoiceOffsetX, iVoiceOffsetY);

							// The first per-page voice image fixes the size used for all later
							// pages.
							if(fDstVoiceWidth==0)
								fDstVoiceWidth = imgVoice.getScaledWidth() * fDstPageVoiceDPI;
							if(fDstVoiceHeight==0)
								fDstVoiceHeight = imgVoice.getScaledHeight() * fDstPageVoiceDPI;

							imgVoice.scaleAbsolute(fDstVoiceWidth, fDstVoiceHeight);
							cb.addImage(imgVoice,false);
							fileVoice.delete();
						}
					}

					// Mobile images follow the same two modes as voice images.
					if(iMobileMode == 1) {
						cb.addImage(imgMobile,false);
					} else if(iMobileMode == 2) {
						fileMobile = new File(strImgMobilePrefix + (nowPage-1) + ".bmp");
						if(fileMobile.isFile()) {
							imgMobile = Image.getInstance(strImgMobilePrefix + (nowPage-1) + ".bmp");
							imgMobile.setAbsolutePosition(iMobileOffsetX, iMobileOffsetY);

							if(fDstMobileWidth==0)
								fDstMobileWidth = imgMobile.getScaledWidth() * fDstMobileDPI;
							if(fDstMobileHeight==0)
								fDstMobileHeight = imgMobile.getScaledHeight() * fDstMobileDPI;

							imgMobile.scaleAbsolute(fDstMobileWidth, fDstMobileHeight);
							cb.addImage(imgMobile,false);
							fileMobile.delete();
						}
					}
				}

				HashMap<String, String> info = pdfReader.getInfo();
				info.put("Title", "Secure document (2D Barcode)");
				info.put("Subject", "Secure document");
				info.put("Keywords", strProducer);
				info.put("Creator", strProducer);
				info.put("Author", strProducer);
				pdfStamper.setMoreInfo(info);

				// Watermark and issue number are added after every image. The issue text, and the
				// watermark when iTrackOverContent is 1, therefore lie above the images.
				if(iFreeTextWatermark == 1) {
					int iTmpError = iMakeWmPdf(pdfStamper, iTrackTile, iTrackOverContent, strWmText, fWmOpacity, fWmRotation, iWmFont, strWmFontName, iWmView, iWmPrint);
					// iMakeWmPdf returns only 0 or -1, so this maps every failure to -3.
					if(iTmpError == -1) iError = -3;
				}

				if(iIssueNoEnabled == 1) {
					int iTmpError = iMakeIssueNoPdf(pdfStamper, strIssueText, iIssueSize, strIssueFontName, iIssueTextX, iIssueTextY);
					// Any nonzero result becomes -5, overriding a -3 from the watermark. The
					// stamper still closes and writes its file, but a nonzero iError skips the
					// encryption step below.
					if(iTmpError != 0) {
						iError = -5;
					}
				}

				pdfStamper.close(); pdfStamper = null;
				pdfReader.close(); pdfReader = null;

				// Shared voice and mobile files are deleted only after closing, because every page
				// used them; per-page files were already removed inside the loop.
				if (iVoiceMode == 1){
					fileVoice.delete();
					fileVoice = null;
				}
				if (iMobileMode == 1){
					fileMobile.delete();
					fileMobile = null;
				}

				// The message shows the last page-body file name tried, which is empty when
				// iPageBmp is not 1.
				if(iFlagIssue == 0) {
					System.out.println("2D barcode image does not exist in this process (" + strNowPageBmp + ")");
				}

			} else {
				// A missing source returns -99 without creating any output or temp file.
				iError = -99;
			}
		} catch (IOException e) {
			e.printStackTrace();
			iError = -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			iError = -2;
		}

		if(iError == 0) {
			// iRelease 0 encrypts only when a usable password was given, and iRelease 1 always
			// goes through vMakeReleasePdf, even without a password.
			if(iRelease == 0) {
				if(bEncryptPdf) {
					String strTempOwnerKey;
					// An owner key that is null or at most one character long, like the default
					// "0", is replaced by a random strOwnerKey().
					if(strOwnerKey != null) {
						if(strOwnerKey.length() > 1)
							strTempOwnerKey = strOwnerKey;
						else
							strTempOwnerKey = strOwnerKey();
					}
					else
						strTempOwnerKey = strOwnerKey();

					iError = vEncryptPdf(strTempName, strDstName, strUserPass, strTempOwnerKey, bEncrypted);
				}
			} else if(iRelease == 1) {
				bReleasePdf = true;

				// Here a short key stays null, so vMakeReleasePdf generates its own key with
				// MaMakeIssueNo.
				String strTempOwnerKey = null;
				if(strOwnerKey != null) {
					if(strOwnerKey.length() > 1)
						strTempOwnerKey = strOwnerKey;
				}

				iError = vMakeReleasePdf(strTempName, strDstName, strUserPass, strTempOwnerKey, bEncrypted);
			}

			// The temp file is removed only on this success path; the exists check covers a helper
			// that failed before writing anything.
			if(bEncryptPdf || bReleasePdf)
			{
				File file = new File(strTempName);
				if(file.exists())
					file.delete();
			}
		}

		return iError;
	}
	
	/**
	 * Copies a PDF and adds only the auto-print script. Returns 0, -1 for I/O errors and -2 for
	 * iText document errors.
	 */
	public static int iInsertScriptToPdf(String strSrcName, String strDstName) {
		
		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;

		try {
			pdfReader = new PdfReader(strSrcName);
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strDstName));

			PdfWriter pdfWriter = pdfStamper.getWriter();
				
			// Same script as the stampers add: the print dialog shown with its UI and fit enabled,
			// then the document closes.
			String strJS = "this.print({bUI: true,bSilent: false,fit:true, bShrinkToFit: false});\r\n"
								+"this.closeDoc();"
							;
	
			pdfWriter.addJavaScript(strJS);
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;

		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			return -2;
		}

		return 0;
	}
	
	/**
	 * Writes a new PDF holding only page 1 of strSrcName, with the new document's page size taken
	 * from page 1 with its rotation applied. Any exception returns -1.
	 */
	public static int iExtractFirstPageFromPdf(String strSrcName, String strDstName) {
		
		PdfReader pdfReader = null;
		try	{
			pdfReader = new PdfReader(strSrcName);
			
			// The page size must be known before opening, because Document fixes its first page
			// size at construction.
			Document moveInfoDoc = new Document(pdfReader.getPageSizeWithRotation(1));
			PdfCopy pdfCopy = new PdfCopy(moveInfoDoc,	new FileOutputStream(strDstName));
			moveInfoDoc.open();
			pdfCopy.addPage(pdfCopy.getImportedPage(pdfReader, 1));
			moveInfoDoc.close();
			pdfCopy.close();
		}catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
		
		return 0;
	}

	
	/**
	 * Reads the file in chunks of at most 1 MiB and passes each chunk and its length to
	 * MaAriaCrypt.byteMaMakeDecrypt. It copies the first iReadSize bytes of each result into an
	 * array sized to the file's length. A failure is printed and the array is returned as far as
	 * it was filled, zeros beyond.
	 */
	static byte[] byteDecryptPdfFile(String strFileName)
	{
		int iReadSize = 0;
		int iTotalSize = 0;

		File fileInfo = new File(strFileName);
		// The whole file is held in memory twice: this array plus the 1 MiB work buffer.
		byte []abPdfFile = new byte[(int)(fileInfo.length())];
		byte []abBuffer = new byte[1024*1024];

		BufferedInputStream bisInfo = null;

		try
		{
			bisInfo = new BufferedInputStream(new FileInputStream(strFileName));
			while((iReadSize=bisInfo.read(abBuffer)) != -1)
			{
				// The returned array must hold at least iReadSize bytes, or the arraycopy below
				// throws and ends the read.
				byte []abDecWork = MaAriaCrypt.byteMaMakeDecrypt(abBuffer, iReadSize);
				System.arraycopy(abDecWork, 0, abPdfFile, iTotalSize, iReadSize);
				iTotalSize += iReadSize;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if( bisInfo != null )
			{
				try
				{
					bisInfo.close();
					bisInfo = null;
				}

				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// On success the array length equals the file length; for example a 2.5 MiB file fills it
		// across at least three reads.
		return abPdfFile;
	}
	
	/**
	 * Rewrites the PDF with form flattening turned on, so interactive form fields become plain
	 * page content in the output. Returns 0, or -1 for any exception.
	 */
	public static int iDeletePdfSignature(String strSrcName, String strDstName)
	{
		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;

		try
		{
			pdfReader = new PdfReader(strSrcName);
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strDstName));
			// Flattening is applied while the stamper closes, so it must be set before close().
			pdfStamper.setFormFlattening(true);
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}

		return 0;
	}
	
	/**
	 * In-memory stamping with per-page .bmp files; the key and mode arguments are handed on to the
	 * internal method.
	 */
	public static byte[] byteInsertImageToPdfMemory(byte []abSrc, String strImgPrefix, String strLogoName, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strOwnerPass, String strKey, String strProducer, int iMode) {
		return byteInsertImageToPdfMemoryInternal(abSrc, strImgPrefix, strLogoName, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY,
				strOwnerPass, strKey, strProducer, iMode, 0);
	}

	/**
	 * Stamps per-page image files onto a PDF given as bytes and returns the new PDF bytes, with no
	 * encryption. Each image is scaled by the fixed 0.24 factor rather than a DPI argument, at the
	 * size of the first image found. Failure returns the decimal text of the code as bytes, "-1"
	 * for I/O and "-2" for document errors, so callers must tell these short arrays from a PDF.
	 */
	static byte[] byteInsertImageToPdfMemoryInternal(byte []abSrc, String strImgPrefix, String strLogoName, int iOffsetX, int iOffsetY,	int iLogoOffsetX, int iLogoOffsetY,
			String strOwnerPass, String strKey, String strProducer, int iMode, int bImgExtJPG) {

		byte []abDst = null;
		int iError = 0;

		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;

		try {
			Image img = null;

			pdfReader = new PdfReader(abSrc);

			ByteArrayOutputStream baoDst = new ByteArrayOutputStream();
			pdfStamper = new PdfStamper(pdfReader, baoDst);
			pdfStamper.addViewerPreference(PdfName.PRINTSCALING, PdfName.NONE);

			Image imgTalsaRaLogo = null;
			final float fLogoScale = (float)0.24;

			float fKeyImgWidth = 0.0f;
			float fKeyImgHeight = 0.0f;
			float fLogoWidth = 0.0f;
			float fLogoHeight = 0.0f;

			boolean bLogo = false;
			if(iLogoOffsetX > 0 && iLogoOffsetY > 0)
				bLogo = true;

			if(bLogo) {
				imgTalsaRaLogo = Image.getInstance(strLogoName);
				imgTalsaRaLogo.setAbsolutePosition(iLogoOffsetX, iLogoOffsetY);
				imgTalsaRaLogo.scaleAbsolute(imgTalsaRaLogo.getScaledWidth()*fLogoScale, imgTalsaRaLogo.getScaledHeight()*fLogoScale);
			}

			for(int i=1; i<=pdfReader.getNumberOfPages();i++){
				PdfContentByte cb = pdfStamper.getOverContent(i);
				String strImagePageFile;
				if(bImgExtJPG == 1)
					strImagePageFile = strImgPrefix+(i-1)+".jpg";
				else
					strImagePageFile = strImgPrefix+(i-1)+".bmp";
				File imgFile = new File(strImagePageFile);
				if(imgFile.isFile()) {
					img = Image.getInstance(strImagePageFile);

					img.setAbsolutePosition(iOffsetX, iOffsetY);
					// A 600-unit-wide first image becomes 144 points, and every later page image
					// is drawn at that same size.
					if(fKeyImgWidth==0)
						fKeyImgWidth = img.getScaledWidth() * fLogoScale;
					if(fKeyImgHeight==0)
						fKeyImgHeight = img.getScaledHeight() * fLogoScale;

					img.scaleAbsolute(fKeyImgWidth, fKeyImgHeight);
					cb.addImage(img,false);
					img = null;

					if(bLogo)
						cb.addImage(imgTalsaRaLogo,false);

					imgFile.delete();
				}
			}

			HashMap<String, String> info = pdfReader.getInfo();
			info.put("Title", "Secure document (2D Barcode)");
			info.put("Subject", "Secure document");
			info.put("Keywords", strProducer);
			info.put("Creator", strProducer);
			info.put("Author", strProducer);
			pdfStamper.setMoreInfo(info);

			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;

			abDst = baoDst.toByteArray();
			baoDst.close(); baoDst = null;

		} catch (IOException e) {
			e.printStackTrace();
			iError = -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			iError = -2;
		}

		if(iError!=0)
		{
			// The error code becomes its text bytes; iError -2 gives the two bytes of "-2".
			abDst = new StringBuffer().append(iError).append("").toString().getBytes();
		}

		return abDst;
	}
	
	/**
	 * Reports page orientation. If all pages are portrait it returns "APORT", and if all are
	 * landscape it returns "ALAND". Otherwise it returns the four type arguments, the landscape
	 * count and each landscape page number, all as five-digit fields followed by ';'. A 3-page
	 * file where only page 2 is landscape, with types 1, 2, 3 and 4, gives
	 * "00001;00002;00003;00004;00001;00002;".
	 */
	public static String strPageLandscapeInfo(String strSrc, int iPageType1, int iPageType2, int iPageType3, int iPageType4) {
		
		PdfReader pdfReader = null;
		int iPageCount = 0;
		int iPortCount = 0;
		int iLandCount = 0;

		String strSkipPage = new String();
		String strSkipInfo = new String();

		String strTempPage1 = new String();
		String strTempPage2 = new String();
		String strTempPage3 = new String();
		String strTempPage4 = new String();

		String strPageCount = new String();

		// Numbers are zero-padded to five digits, so page 12 becomes 00012; values above 99999
		// keep all their digits.
		DecimalFormat df = new DecimalFormat("00000");

		try
		{
			pdfReader = new PdfReader(new FileInputStream(strSrc));
			iPageCount = pdfReader.getNumberOfPages();

			for(int i=1;i<=iPageCount;i++) {
				Rectangle page = pdfReader.getPageSize(i);
				// Compares the right edge with the top edge of the unrotated page box, since
				// getPageSize ignores /Rotate; a square page counts as portrait.
				if(page.getRight() > page.getTop()) {
					iLandCount++;
					strSkipPage = strSkipPage + df.format(i) + ";";
				} else {
					iPortCount++;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		// A file that cannot be read leaves every count at 0, so it is reported as "APORT".
		if(iPageCount==iPortCount || iPageCount==iLandCount) {
			if(iPageCount==iPortCount) {
				strSkipInfo = DEF_ALL_PAGE_PORTRAIT;
			} else {
				if(iPageCount==iLandCount) {
					strSkipInfo = DEF_ALL_PAGE_LANDSCAPE;
				}
			}
		} else {
			strTempPage1 = df.format(iPageType1);
			strTempPage2 = df.format(iPageType2);
			strTempPage3 = df.format(iPageType3);
			strTempPage4 = df.format(iPageType4);
			strPageCount = df.format(iLandCount);

			// The four type arguments are echoed only in this mixed case and are otherwise
			// ignored.
			strSkipInfo = strTempPage1 + ";" + strTempPage2 + ";" + strTempPage3 + ";" + strTempPage4+ ";" + strPageCount+ ";" + strSkipPage;
		}
		
		return strSkipInfo;
	}
	
	/**
	 * Encrypts a PDF held in memory with AES-128, with printing allowed, and returns the new
	 * bytes, or null if reading or encryption fails.
	 */
	public static byte[] byteEncryptPdf(byte[] abSrc, String strUserPass, String strOwnerKey) {
		byte []abDst = null;

		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		ByteArrayOutputStream baoDst = null;

		try {
			pdfReader = new PdfReader(abSrc);
			baoDst = new ByteArrayOutputStream();
			pdfStamper = new PdfStamper(pdfReader, baoDst);
			pdfStamper.getWriter().setEncryption(strUserPass.getBytes(), strOwnerKey.getBytes(),
					 PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;

			abDst = baoDst.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		finally
		{
			if( baoDst != null )
			{
				try
				{
					baoDst.close();
					baoDst = null;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return abDst;
	}

	/**
	 * Same encryption as vEncryptPdf, set on the stamper, but with different codes. -1 means a
	 * file could not be opened (FileNotFoundException is caught before the general IOException),
	 * -2 means other I/O errors and -3 means document errors.
	 */
	public static int iEncryptPdf(String strSrcName, String strDstName, String strUserPass, String strKey)
	{
		int iError = 0;

		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;

		try
		{
			pdfReader = new PdfReader(strSrcName);
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strDstName));
			pdfStamper.setEncryption(strUserPass.getBytes(), strKey.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128); 
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
			iError = -1;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			iError = -2;
		}
		catch (DocumentException ex)
		{
			ex.printStackTrace();
			iError = -3;
		}

		return iError;
	}
	
	/**
	 * Generates barcode images from abCodeData with the non-AI generator (code type "0000000000"),
	 * with no sub code and extra info "0".
	 */
	public static byte[] byteInsertImageToPdfInternalMem(String strFontName, int iFontSize, int iFontAlign, int iFontStretch, String strFontColor, String strBGColor,
			byte []abCodeData, byte []abSrcPdf, byte []abLogo, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strUserPass, String strProducer, int iDPI, int iReserved, int bJSOnOff) {
		
		return byteInsertImageToPdfInternalMemA("0000000000", strFontName, iFontSize, iFontAlign, iFontStretch, strFontColor, strBGColor,
				abCodeData, abSrcPdf, abLogo, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY, strUserPass, strProducer, iDPI, iReserved, bJSOnOff, "0".getBytes(), "0".getBytes(), 0, 0, 0, "0");
	}
	
	/**
	 * Adds strExtInfo, Base64-encoded when non-empty and passed as is when empty; a null
	 * strExtInfo throws NullPointerException.
	 */
	public static byte[] byteInsertImageToPdfInternalMem(String strFontName, int iFontSize, int iFontAlign, int iFontStretch, String strFontColor, String strBGColor,
			byte []abCodeData, byte []abSrcPdf, byte []abLogo, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strUserPass, String strProducer, int iDPI, int iReserved, int bJSOnOff, String strExtInfo) {
		
		String strSubCode1 = "0";
		String strSubCode2 = "0";
		if(strExtInfo.length() > 0){
			strExtInfo = MaBase64Utils.base64Encode(strExtInfo.getBytes());
		}
		
		return byteInsertImageToPdfInternalMemA("0000000000", strFontName, iFontSize, iFontAlign, iFontStretch, strFontColor, strBGColor,
				abCodeData, abSrcPdf, abLogo, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY, strUserPass, strProducer, iDPI, iReserved, bJSOnOff, strSubCode1.getBytes(), strSubCode2.getBytes(), 0, 0, 0, strExtInfo);
	}

	/**
	 * Adds a second code set drawn at iSubOffsetX and iSubOffsetY. It is generated only when
	 * abSubCode1 is longer than five bytes.
	 */
	public static byte[] byteInsertImageToPdfInternalMem(String strFontName, int iFontSize, int iFontAlign, int iFontStretch, String strFontColor, String strBGColor,
			byte []abCodeData, byte []abSrcPdf, byte []abLogo, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strUserPass, String strProducer, int iDPI, int iReserved, int bJSOnOff,
			byte []abSubCode1, byte []abSubCode2, int iReserved2, int iSubOffsetX, int iSubOffsetY) {
		return byteInsertImageToPdfInternalMemA("0000000000", strFontName, iFontSize, iFontAlign, iFontStretch, strFontColor, strBGColor,
				abCodeData, abSrcPdf, abLogo, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY, strUserPass, strProducer, iDPI, iReserved, bJSOnOff, abSubCode1, abSubCode2, iReserved2, iSubOffsetX, iSubOffsetY, "0");
	}
	
	/**
	 * Sub code plus extra info, which is Base64-encoded when non-empty.
	 */
	public static byte[] byteInsertImageToPdfInternalMem(String strFontName, int iFontSize, int iFontAlign, int iFontStretch, String strFontColor, String strBGColor,
			byte []abCodeData, byte []abSrcPdf, byte []abLogo, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strUserPass, String strProducer, int iDPI, int iReserved, int bJSOnOff,
			byte []abSubCode1, byte []abSubCode2, int iReserved2, int iSubOffsetX, int iSubOffsetY, 
			String strExtInfo) {
		
		if(strExtInfo.length() > 0){
			strExtInfo = MaBase64Utils.base64Encode(strExtInfo.getBytes());
		}
		
		return byteInsertImageToPdfInternalMemA("0000000000", strFontName, iFontSize, iFontAlign, iFontStretch, strFontColor, strBGColor,
				abCodeData, abSrcPdf, abLogo, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY, strUserPass, strProducer, iDPI, iReserved, bJSOnOff, abSubCode1, abSubCode2, iReserved2, iSubOffsetX, iSubOffsetY, strExtInfo);
	}

	/**
	 * Lets the caller pick the generator through the first character of strCodeType; the rest of
	 * the string is not read.
	 */
	public static byte[] byteInsertImageToPdfInternalMemEx(String strCodeType, String strFontName, int iFontSize, int iFontAlign, int iFontStretch, String strFontColor, String strBGColor,
			byte []abCodeData, byte []abSrcPdf, byte []abLogo, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strUserPass, String strProducer, int iDPI, int iReserved, int bJSOnOff) {
		return byteInsertImageToPdfInternalMemA(strCodeType, strFontName, iFontSize, iFontAlign, iFontStretch, strFontColor, strBGColor,
				abCodeData, abSrcPdf, abLogo, iOffsetX, iOffsetY, iLogoOffsetX, iLogoOffsetY, strUserPass, strProducer, iDPI, iReserved, bJSOnOff, "0".getBytes(), "0".getBytes(), 0, 0, 0, "0");
	}

	/**
	 * Works in two phases. It first generates every barcode image into one buffer, abCode, and
	 * then stamps each page's image onto abSrcPdf in memory. It returns the PDF bytes, encrypted
	 * by byteEncryptPdf when strUserPass is longer than one character, or the text of a nonzero
	 * code. That code is the generator's own, -1 when generation throws, or -2 for I/O and -3 for
	 * document errors while stamping.
	 */
	public static byte[] byteInsertImageToPdfInternalMemA(String strCodeType, String strFontName, int iFontSize, int iFontAlign, int iFontStretch, String strFontColor, String strBGColor,
			byte []abCodeData, byte []abSrcPdf, byte []abLogo, int iOffsetX, int iOffsetY, int iLogoOffsetX, int iLogoOffsetY,
			String strUserPass, String strProducer, int iDPI, int iReserved, int bJSOnOff,
			byte []abSubCode1, byte []abSubCode2, int iReserved2, int iSubOffsetX, int iSubOffsetY, String strExtInfo) {
		
		int iError = 0;
		byte []abToPdf = null;
		byte []abCode = null;
		String strCodeOption = "0";

		int iImagePageCount = 0;
		int iBarcodePageCount = 0;
		int iBarcodeImageSize = 0;
		int iSubPageCount = 0;
		int iSubImageSize = 0;

		ByteArrayOutputStream baoDst = null;

		final float fImgDpi = ((float)72.0) / iDPI;
		float fWidth = (float)0.0;
		float fHeight = (float)0.0;
		float fSubWidth = (float)0.0;
		float fSubHeight = (float)0.0;

		Image imgTalsaRaLogo = null;
		final float fLogoRate = (float)(0.24);
		boolean bLogo = false;
		boolean bEncrypt = false;

		// '1' selects the AI barcode generator
		char cCodeType = strCodeType.charAt(0);
		// strCodeType must be non-empty, since the charAt above runs before any try block.
		MaFpsMake2DCode obj2DCode = new MaFpsMake2DCode();
		ByteArrayOutputStream baoCode = new ByteArrayOutputStream();
		try {
			if(cCodeType == '1') {
				// The AI generator's result starts with a five-character code and the other
				// generator's with four, and the code must parse to 0. A shorter or non-numeric
				// result throws and is caught as -1.
				iError = Integer.parseInt(new MaFpsMake2DCodeAI().strGen2DCodeAINonActiveEx(strFontName, iFontSize, "0", iFontAlign, iFontStretch, strFontColor, strBGColor, "", "", abCodeData, "", "", "0", "0", "BMP", "NONE", "0", strCodeOption.getBytes(), "", "", 1, baoCode).substring(0, 5));
			} else {
				iError = Integer.parseInt(obj2DCode.iGen2DCodeNonActive(strFontName, iFontSize, strExtInfo, iFontAlign, iFontStretch, abCodeData, strFontColor, strBGColor, 100, "0", "0", "", "", "", strCodeOption.getBytes(), "", "", "BMP", "", abSubCode1, abSubCode2, "", baoCode).substring(0, 4));
			}
			if(iError == 0){
				abCode = baoCode.toByteArray();
				// Page count and image size are read through obj2DCode even when the AI generator
				// produced the data. The second call passes 1 and iImagePageCount, and its counts
				// fill the sub-image variables.
				iImagePageCount = obj2DCode.iGet2DImagePageCount(abCode, 0, 0);
				iBarcodePageCount = obj2DCode.iGetBarcodePageCount();
				iBarcodeImageSize = obj2DCode.iGetBarcodeImageSize();
				// Passing "0" (one byte) for abSubCode1, as the simpler overloads do, skips the
				// sub images.
				if(abSubCode1.length > 5){
					obj2DCode.iGet2DImagePageCount(abCode, 1, iImagePageCount);
					iSubPageCount = obj2DCode.iGetBarcodePageCount();
					iSubImageSize = obj2DCode.iGetBarcodeImageSize();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			iError = -1;
		} finally {
			try {
				baoCode.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		if(iError == 0){
			try {
				PdfReader pdfReader = new PdfReader(abSrcPdf);
				baoDst = new ByteArrayOutputStream();
				PdfStamper pdfStamper = new PdfStamper(pdfReader, baoDst);
				PdfWriter pdfWriter = pdfStamper.getWriter();
				if(bJSOnOff==1){
					pdfWriter.addJavaScript("this.print({bUI: true,bSilent: false,fit:true, bShrinkToFit: false});\r\n"
							+"this.closeDoc();");
				}
				pdfStamper.addViewerPreference(PdfName.PRINTSCALING, PdfName.NONE);

				if(iLogoOffsetX > 0 && iLogoOffsetY > 0)
					bLogo = true;

				if(bLogo) {
					imgTalsaRaLogo = Image.getInstance(abLogo);
					// The logo comes from the abLogo bytes here, not from a file, and uses the
					// fixed 0.24 factor.
					imgTalsaRaLogo.setAbsolutePosition(iLogoOffsetX, iLogoOffsetY);
					imgTalsaRaLogo.scaleAbsolute(imgTalsaRaLogo.getScaledWidth()*fLogoRate, imgTalsaRaLogo.getScaledHeight()*fLogoRate);
				}
				for(int i=1; i<=pdfReader.getNumberOfPages();i++){
					PdfContentByte cb = pdfStamper.getOverContent(i);
					// Fetches page i's image from abCode; null means no barcode for that page, and
					// that page is stamped without it.
					byte []abImg = obj2DCode.byteGet2DImage(abCode, i, iBarcodePageCount, iBarcodeImageSize, 0);
					if(abImg != null){
						Image imgDstBody = Image.getInstance(abImg);
						imgDstBody.setAbsolutePosition(iOffsetX, iOffsetY);
						if(fWidth==0)
							fWidth = imgDstBody.getScaledWidth() * fImgDpi;
						if(fHeight==0)
							fHeight = imgDstBody.getScaledHeight() * fImgDpi;
						imgDstBody.scaleAbsolute(fWidth, fHeight);
						cb.addImage(imgDstBody,false);
					}
					// Unlike the file-based stampers, the logo goes on every page, whether or not
					// that page got a barcode.
					if(bLogo) cb.addImage(imgTalsaRaLogo,false);
					// Sub images use the same scale factor, but their size is fixed separately by
					// the first sub image.
					if(iSubPageCount > 0){
						byte []abSubImg = obj2DCode.byteGet2DImage(abCode, i, iSubPageCount, iSubImageSize, iImagePageCount);
						if(abSubImg != null){
							Image imgSubBody = Image.getInstance(abSubImg);
							imgSubBody.setAbsolutePosition(iSubOffsetX, iSubOffsetY);
							if(fSubWidth==0)
								fSubWidth = imgSubBody.getScaledWidth() * fImgDpi;
							if(fSubHeight==0)
								fSubHeight = imgSubBody.getScaledHeight() * fImgDpi;
							imgSubBody.scaleAbsolute(fSubWidth, fSubHeight);
							cb.addImage(imgSubBody,false);
						}
					}
				}

				HashMap<String, String> info = pdfReader.getInfo();
				info.put("Title", "Secure document (2D Barcode)");
				info.put("Subject", "Secure document");
				info.put("Keywords", strProducer);
				info.put("Creator", strProducer);
				info.put("Author", strProducer);
				pdfStamper.setMoreInfo(info);

				pdfStamper.close(); pdfStamper = null;
				pdfReader.close(); pdfReader = null;

				// With encryption, byteEncryptPdf returns null on failure, and that null is
				// returned as is because iError stays 0.
				if(strUserPass != null && strUserPass.length() > 1)
					bEncrypt = true;

				if(!bEncrypt)
					abToPdf = baoDst.toByteArray();
				else
					abToPdf = byteEncryptPdf(baoDst.toByteArray(), strUserPass, strOwnerKey());
			} catch (IOException e) {
				e.printStackTrace();
				iError = -2;
			} catch (DocumentException e) {
				e.printStackTrace();
				iError = -3;
			} finally {
				if(baoDst != null) {
					try {
						baoDst.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		if(iError!=0)
		{
			// The error code becomes its text bytes; a generator code of 12 gives "12".
			abToPdf = new StringBuffer().append(iError).append("").toString().getBytes();
		}

		return abToPdf;
	}
	
	/**
	 * Draws strWmText on every page of an open stamper inside an optional-content layer named
	 * "MaWatermark" that appears in the viewer's layer panel. The caller owns the stamper and must
	 * close it afterwards. Returns 0, or -1 for any exception, such as a font that cannot be
	 * loaded.
	 */
	public static int iMakeWmPdf(PdfStamper pdfStamper, int iTrackTile, int iOverContent, String strWmText, float fWmOpacity, float fWmRotation, int iWmFont, String strWmFontName, int iWmView, int iWmPrint) {
		int iError = 0;

		PdfContentByte over = null;
		BaseFont baseFont;

		try {
			PdfLayer layerWm = new PdfLayer("MaWatermark", pdfStamper.getWriter());
			// Only iWmPrint 1 makes the layer print, and only iWmView 1 makes it visible on
			// screen; any other value hides it.
			layerWm.setOnPanel(true);

			if(iWmPrint == 1)
				layerWm.setPrint("print", true);
			else
				layerWm.setPrint("print", false);

			layerWm.setOn(true);

			if(iWmView==1)
				layerWm.setView(true);
			else
				layerWm.setView(false);

			// One transparency state serves all pages; opacity 0.1, the overload default, draws
			// the text at 10%.
			PdfGState gState = new PdfGState();
			gState.setStrokeOpacity(fWmOpacity);
			gState.setFillOpacity(fWmOpacity);

			StringBuffer sbMarkWordPrint = new StringBuffer("");
			double dRotate = Math.toRadians(fWmRotation);

			// Only the exact name Helvetica-Bold gets the Cp1252 encoding; any other value, such
			// as a font file path, is loaded with Identity-H.
			if(strWmFontName.equals("Helvetica-Bold"))
				baseFont = BaseFont.createFont(strWmFontName, "Cp1252", true);
			else
				baseFont = BaseFont.createFont(strWmFontName, "Identity-H", true);

			for(int i=1; i<=pdfStamper.getReader().getNumberOfPages();i++) {

				// iOverContent 1 draws above the page content; any other value draws below it,
				// where opaque page content can hide the text.
				if(iOverContent==1)
					over = pdfStamper.getOverContent(i);
				else
					over = pdfStamper.getUnderContent(i);

				// The rotated page box is used, so centring follows the page as it is displayed.
				Rectangle pageSize = pdfStamper.getReader().getPageSizeWithRotation(i);

				sbMarkWordPrint.setLength(0);
				sbMarkWordPrint.append(strWmText);

				float x = pageSize.getWidth();
				float y = pageSize.getHeight();

				over.setFontAndSize(baseFont, iWmFont);
				over.beginLayer(layerWm);
				over.setGState(gState);
				over.beginText();
	
				// Tiling builds one long line of repeated text and draws it on many rows centred
				// at x/2, each at the same rotation.
				if(iTrackTile==1) {
					// Rough text width as size × length × 2/3 in integer arithmetic: font 30 and
					// 10 characters give 200.
					int iNextWm = iWmFont*strWmText.length()*2/3;
					// The horizontal step is that width projected on the x axis, at least 1 so the
					// loop always ends. At 45°, 200 × 0.707 gives 141, so on a 595-point page
					// copies are appended at 141, 282, 423 and 564: five copies, six spaces apart.
					int iNextPointX = Math.max(1, (int)Math.abs(iNextWm*Math.cos(dRotate)));
					for(int pointX=iNextPointX; pointX<x; pointX +=iNextPointX) {
						sbMarkWordPrint.append("      ").append(strWmText);
					}
					// Row spacing grows with the slope: at 45°, 30 × 2 × (1 + 0.707) gives 102.
					// The minimum of 1 keeps the row loop advancing.
					int iNextPointY = Math.max(1, (int) (iWmFont*2*(1+Math.abs(Math.sin(dRotate)))));
					// Rows start below the page by the text's vertical extent and stop that far
					// above it. At 45° this is −141, so on an 842-point page rows fall at −141,
					// −39, … up to 981, twelve in all. A negative rotation makes this start
					// positive and shrinks the range.
					int iNextWmY = (int)(iNextWm*Math.sin(dRotate)*-1);
					for(int pointY=iNextWmY; pointY<(y-iNextWmY); pointY+=iNextPointY) {
						over.showTextAligned(Element.ALIGN_CENTER, sbMarkWordPrint.toString(), x/2f, pointY, fWmRotation);
					}
				} else {
					// Without tiling a single copy is centred on the page.
					over.showTextAligned(Element.ALIGN_CENTER, sbMarkWordPrint.toString(), x/2f, y/2f, fWmRotation);
				}
				over.endText();
				over.endLayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			iError = -1;
		}

		return iError;
	}

	/**
	 * Places one image on every page at the given fill opacity. A width or height of 0 means the
	 * image's own size. A position of 0 on an axis centres the image there, so a 200-wide image on
	 * a 595-wide page starts at x = 197.5. Returns 0, or -1 for any exception.
	 */
	public static int iMakeWmImagePdf(String strSrcName, String strDstName, String strImage,
			float fWaterposx, float fWaterposy, float fWaterheight, float fWaterwidth, float fOpacity) {
		int iError = 0;

		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;

		try {
			pdfReader = new PdfReader(strSrcName);
			int iPageCount = pdfReader.getNumberOfPages();
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strDstName));

			Image imgWater = Image.getInstance(strImage);

			// Zero sizes are replaced before the loop, so the centring below uses the real image
			// size.
			if(fWaterheight==0) fWaterheight = imgWater.getScaledHeight();
			if(fWaterwidth==0) fWaterwidth = imgWater.getScaledWidth();

			PdfGState gs = new PdfGState();
			gs.setFillOpacity(fOpacity);

			for(int i=1; i<=iPageCount; i++) {
				Rectangle pageSize = pdfReader.getPageSizeWithRotation(i);
				float fPosX;
				// The centre comes from the rotated page box: (left + right) / 2 minus half the
				// width.
				if(fWaterposx==0) fPosX = (pageSize.getLeft()+pageSize.getRight())/2-(fWaterwidth)/2;
				else fPosX = fWaterposx;

				float fPosY;
				if(fWaterposy==0) fPosY = (pageSize.getTop()+pageSize.getBottom())/2-(fWaterheight)/2;
				else fPosY = fWaterposy;

				PdfContentByte over = pdfStamper.getOverContent(i);
				// saveState and restoreState keep the opacity from affecting later drawing on the
				// same over-content.
				over.saveState();
				over.setGState(gs);
				// The matrix scales the image to fWaterwidth × fWaterheight and puts its
				// lower-left corner at (fPosX, fPosY).
				over.addImage(imgWater, fWaterwidth, 0, 0, fWaterheight, fPosX, fPosY);
				over.restoreState();
			}
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;

		} catch (Exception e) {
			e.printStackTrace();
			iError = -1;
		}

		return iError;
	}
	
	/**
	 * Writes strText as opaque, left-aligned text on every page of an open stamper, measured from
	 * the top-left corner. x is iWmTextX, and the baseline sits iWmTextY plus the font size below
	 * the top. Returns 0, -1 for I/O or -2 for document errors from font creation; the caller
	 * closes the stamper.
	 */
	public static int iMakeIssueNoPdf(PdfStamper pdfStamper, String strText, int iFontSize, String strFont, int iWmTextX, int iWmTextY) {
		int iError = 0;
		PdfContentByte over = null;
		BaseFont baseFont;
		
		try	{
			PdfGState gState = new PdfGState();
			gState.setStrokeOpacity(1);
			gState.setFillOpacity(1);

			if(strFont.equals("Helvetica-Bold"))
				baseFont = BaseFont.createFont(strFont, "Cp1252", true);
			else
				baseFont = BaseFont.createFont(strFont, "Identity-H", true);

			for(int i=1; i<=pdfStamper.getReader().getNumberOfPages();i++) {
				over = pdfStamper.getOverContent(i);
				Rectangle pageSize = pdfStamper.getReader().getPageSizeWithRotation(i);
				over.setFontAndSize(baseFont, iFontSize);
				over.setGState(gState);
				over.beginText();	
				// On an 842-point page with iWmTextY 20 and font size 10, the baseline lands at
				// 842 − 20 − 10 = 812.
				over.showTextAligned(Element.ALIGN_LEFT, strText, iWmTextX, pageSize.getHeight()-iWmTextY-iFontSize, 0);
				over.endText();
				over.stroke();			
			}
		} catch (IOException e) {
			e.printStackTrace();
			iError = -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			iError = -2;
		}
		return iError;
	}
	
	/**
	 * The destination comes first in the argument list. Returns -99 when the source is not a
	 * regular file, -3 when drawing fails (the output is still written), -1 for I/O and -2 for
	 * document errors.
	 */
	public static int iInsertIssueNoToPdf(String strDstName, String strSrcName, String strText, int iFontSize, String strFont, int iWmTextX, int iWmTextY) {
		int iError = 0;

		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		int iErrorCode = 0;
		
		try {
			File file = new File(strSrcName);
			if(file.isFile()) {
				pdfReader = new PdfReader(strSrcName);
				pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strDstName));
				// Font loading happens inside iMakeIssueNoPdf, so a bad font name surfaces here as
				// -3 rather than through the catch blocks below.
				iErrorCode = iMakeIssueNoPdf(pdfStamper, strText, iFontSize, strFont, iWmTextX, iWmTextY);
				if(iErrorCode != 0) iError = -3;

				pdfStamper.close(); pdfStamper = null;
				pdfReader.close(); pdfReader = null;
			} else {
				iError = -99;
			}
		} catch (IOException e) {
			e.printStackTrace();
			iError = -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			iError = -2;
		}
		return iError;
	}

	/**
	 * File-to-file text watermark with the same temp-file and password flow as the extended
	 * stamper. The layer is always visible and printable. bRelease 1 uses vMakeReleasePdf;
	 * bRelease 0 uses vEncryptPdf with mode bEncrypted when a password longer than one character
	 * is given.
	 */
	public static int iInsertWaterMarkToPdf(String strDstName, String strSrcName, String strUserPass, String strProducer, int bRelease,
			int iTrackTile, int iOverContent, String strWmText, float fWmOpacity, float fWmRotation, int iWmFont, String strWmFontName, int bEncrypted, String strOwnerKey) {
		int iError = 0;
		boolean bEncrypt = false;
		boolean bOwnerEncryptOn = false;

		String strTempName = new String();
		if(strUserPass != null) {
			if(strUserPass.length() > 1) {
				bEncrypt = true;
			}
		}

		// Encryption or release mode writes strDstName + ".temp.pdf" first and then encrypts it
		// into strDstName.
		if(bEncrypt || (bRelease == 1))
			strTempName = strDstName + ".temp.pdf";
		else
			strTempName = strDstName;

		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		try	{
			File file = new File(strSrcName);
			if(file.isFile()) {
				pdfReader = new PdfReader(strSrcName);
				pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strTempName));

				HashMap<String, String> info = pdfReader.getInfo();
				info.put("Title", "Secure document (2D Barcode)");
				info.put("Subject", "Secure document");
				info.put("Keywords", strProducer);
				info.put("Creator", strProducer);
				info.put("Author", strProducer);
				pdfStamper.setMoreInfo(info);

				// The last two arguments force the layer to be both viewable and printable.
				int iTmpError = iMakeWmPdf(pdfStamper, iTrackTile, iOverContent, strWmText, fWmOpacity, fWmRotation, iWmFont, strWmFontName, 1, 1);
				if(iTmpError == -1) iError = -3;

				pdfStamper.close(); pdfStamper = null;
				pdfReader.close(); pdfReader = null;

			} else {
				iError = -99;
			}
		} catch (IOException e) {
			e.printStackTrace();
			iError = -1;
		} catch (DocumentException e) {
			e.printStackTrace();
			iError = -2;
		}

		if(iError == 0) {
			if(bRelease == 0) {
				if(bEncrypt) {
					String strTempOwnerKey;
					if(strOwnerKey != null) {
						if(strOwnerKey.length() > 1)
							strTempOwnerKey = strOwnerKey;
						else
							strTempOwnerKey = strOwnerKey();
					}
					else
						strTempOwnerKey = strOwnerKey();

					iError = vEncryptPdf(strTempName, strDstName, strUserPass, strTempOwnerKey, bEncrypted);
				}
			} else if(bRelease == 1) {
				bOwnerEncryptOn = true;

				String strTempOwnerKey = null;
				if(strOwnerKey != null) {
					if(strOwnerKey.length() > 1)
						strTempOwnerKey = strOwnerKey;
				}

				// A short or null owner key is passed as null here, so vMakeReleasePdf generates
				// one.
				iError = vMakeReleasePdf(strTempName, strDstName, strUserPass, strTempOwnerKey, bEncrypted);
			}

			if(bEncrypt || bOwnerEncryptOn)
			{
				File file = new File(strTempName);
				if(file.exists())
					file.delete();
			}
		}
		return iError;
	}
	
	/**
	 * Stamps an image plus issue-number and owner-name text on every page, each placed by
	 * millimetre offsets from the top-left corner of the rotated page box. Returns -1 if the image
	 * file is missing, -2 if the source is missing, and -3 for any later failure.
	 */
	public static int iMakeWmImagePdf(String strSrcName, String strDstName, String strImage, float fWatermarkMoveX, float fWatermarkMoveY, float fImgRateX, float fImgRateY,
			String strIssueNo, float fIssueNoMoveX, float fIssueNoMoveY, String strOwnerName, float fOwnerNameMoveX, float fOwnerMoveY, int iWmFont, String strWmFontName) {
		int iError = 0;

		float fWaterwidth = 0.0f;
		float fWaterheight = 0.0f;

		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		
		// millimetres to points
		float fImgMoveX = (float)(fWatermarkMoveX*72.0f/25.4);
		// 10 mm gives 10 × 72 / 25.4 ≈ 28.35 points.
		float fImgMoveY = (float)(fWatermarkMoveY*72.0f/25.4);
		float fIssueMoveX = (float)(fIssueNoMoveX*72.0f/25.4);
		float fIssueMoveY = (float)(fIssueNoMoveY*72.0f/25.4);
		float fUserNameMoveX = (float)(fOwnerNameMoveX*72.0f/25.4);
		float fUserNameMoveY = (float)(fOwnerMoveY*72.0f/25.4);
		 
		try {				
			File userWatermark = new File(strImage);
			// Both files are checked before any output is opened, so a missing input leaves
			// strDstName untouched.
			if (userWatermark.exists() == false) {
				System.out.println( "[DocSecure : iMakeWmImagePdf] File is not exist ( " + strImage + " )");
				return -1;
			}
			File PDF = new File(strSrcName);
			if (PDF.exists() == false) {
				System.out.println( "[DocSecure : iMakeWmImagePdf] File is not exist ( " + strSrcName + " )");
				return -2;
			}
			pdfReader = new PdfReader(strSrcName);
			pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(strDstName));
			
			PdfContentByte over = null;
			BaseFont baseFont;
			
			if(strWmFontName.equals("Helvetica-Bold"))
				baseFont = BaseFont.createFont(strWmFontName, "Cp1252", true);
			else
				baseFont = BaseFont.createFont(strWmFontName, "Identity-H", true);
			Image img = Image.getInstance(strImage);

			// Both sizes start at 0, so these always apply, and without rates the image keeps its
			// own size.
			if(fWaterheight==0) fWaterheight = img.getScaledHeight();
			if(fWaterwidth==0) fWaterwidth = img.getScaledWidth();
			
			// Rates are percentages of the image's own size, per axis, so fImgRateY 50 halves the
			// height and the aspect ratio can change.
			if(fImgRateY != 0)
				fWaterheight = img.getScaledHeight()*(fImgRateY/100);
			if(fImgRateX != 0)
				fWaterwidth = img.getScaledWidth()*(fImgRateX/100);
			
			PdfLayer layerWm = new PdfLayer("MaInsertWm", pdfStamper.getWriter());
			layerWm.setOnPanel(true);
			
			layerWm.setPrint("print", true);
			layerWm.setOn(true);
			layerWm.setView(true);

			for(int i=1; i<=pdfReader.getNumberOfPages();i++) {
				over =  pdfStamper.getOverContent(i);
				Rectangle pageSize = pdfReader.getPageSizeWithRotation(i);
				
				// The image's top edge sits fImgMoveY below the page top: a 100-point-high image
				// with a 10 mm offset on an 842-point page gets a lower-left y of 842 − 100 −
				// 28.35 = 713.65.
				img.scaleAbsolute(fWaterwidth, fWaterheight);
				img.setAbsolutePosition(pageSize.getLeft() + fImgMoveX, pageSize.getTop() - fWaterheight - fImgMoveY);
				over.addImage(img, false);
				over.setFontAndSize(baseFont, iWmFont);
				// Text baselines, not tops, sit the converted offsets below the page top, and the
				// owner name is drawn only when it is longer than one character.
				over.beginText();
				
				// issue number
				over.showTextAligned(Element.ALIGN_LEFT, strIssueNo, pageSize.getLeft() + fIssueMoveX, pageSize.getTop() - fIssueMoveY, 0);
				// user name
				if(strOwnerName.length() > 1)
					over.showTextAligned(Element.ALIGN_LEFT, strOwnerName, pageSize.getLeft() + fUserNameMoveX, pageSize.getTop() - fUserNameMoveY, 0);
	
				over.endText();
				over.stroke();
			}
			pdfStamper.close(); pdfStamper = null;
			pdfReader.close(); pdfReader = null;
		} catch (Exception e) {
			iError = -3;
			e.printStackTrace();
		}

		return iError;		
	}
}
