package com.talsara.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.talsara.aria.MaAriaCrypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Static helpers that stamp barcode images and scripts into PDFs, encrypt, copy and flatten them;
 * most return 0 on success and a negative code on failure.
 */
public class MaMake2DInPdf {
	public MaMake2DInPdf()
	{
	}

	static public final int DEFAULT_2D_DPI		= 300;	// 2D 해상도 기본값(DPI)
	static public final int DEFAULT_NEW_2D_DPI		= 450;	// 2D 해상도(DPI)
	
	/**
	 * Owner password given to vEncryptPdf when iInsertImageToPdfInternal encrypts its output;
	 * callers supply only the user password.
	 */
	private static String strOwnerKey() {
		char[] ownkey = new char[] { 'O', 'W', 'N', 'E', 'R', '_', 'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E', '0', '0' };
		return new String(ownkey);
	}

	/**
	 * PDF파일을 암호화 한다.
	 * 
	 * @param strInputPdf
	 *            [Input] 암호화할 PDF파일 Full Path
	 * @param strOutputPdf
	 *            [Output] Output PDF file Full Path
	 * @param strUserPwd
	 *            [Input] User Password (항상 필요함)
	 * @param strOwnerPwd
	 *            [Input] Owner Password (보안 작업을 가능하게 하는 Password)
	 * @item strInputPdf :[IN] 암호화 하고자 하는 PDF File명이 Full Path로 입력됨
	 * @item strOutputPdf :[IN] 암호화 할 PDF File명이 Full Path로 입력됨
	 * @item strUserPwd :[IN] UserPwd가 입력됨
	 * @item strOwnerPwd :[IN] OwnerPwd가 입력됨
	 * @remark public static int vEncryptPdf ( String strInputPdf, String strOutputPdf, String
	 *         strUserPwd, String strOwnerPwd) 
	 * @sample 
	 *      String strInputPdf  = "C://InputPdf.pdf";       //암호화 할 PDF
	 *      String strOutputPdf = "C://OutputPdf.pdf";       //암호화 된 PDF
	 * 
	 *      String strUserPwd  = "UserPwd";                  //암호화 Key값
	 *      String strOwnerPwd = "OwnerPwd"; 
	 * 
	 *       MaMake2DInPdf.vEncryptPdf(strInputPdf,strOutputPdf,strUserPwd,strOwnerPwd);
	 * @return int를 반환하며, 0은 성공, -1과 -2는 에러 입니다.
	 */
	public static int vEncryptPdf(String strInputPdf, String strOutputPdf, String strUserPwd, String strOwnerPwd) {
		// Returns -1 for I/O failures and -2 for iText DocumentException.
		int nRet = 0;
		try {
			PdfReader reader = new PdfReader(strInputPdf);
			
			OutputStream os = new FileOutputStream(strOutputPdf);
			PdfStamper s = new PdfStamper(reader, os);

			// The opened document allows printing only. Passwords are converted with the platform
			// default charset, so non-ASCII passwords depend on it.
			s.getWriter().setEncryption(strUserPwd.getBytes(), strOwnerPwd.getBytes(), 
				PdfWriter.ALLOW_PRINTING, 
				PdfWriter.ENCRYPTION_AES_128);
			
			s.close();
			reader.close();
		} catch (DocumentException ex) {
			ex.printStackTrace();
			nRet = -2;
		} catch (IOException ex) {
			ex.printStackTrace();
			nRet = -1;
		}
		return nRet;
	}

	/**
	 * PDF에 이미지를 삽입한다.
	 * 
	 * 
	 * @param pdfFile		입력 pdf file명 (all page)
	 * @param prefix 		변환된 bmp 파일명에 붙을 prefix
	 * @param strImgPath	pdf에 붙일 이미지 전체경로
	 * @param xPoint		bmp의 x 위치 값이다.
	 * @param yPoint		bmp의 y 위치 값이다.
	 * @param ImgPosX1		이미지의 X 좌표.
	 * @param ImgPosY1		이미지의 Y 좌표. 
	 * @param outputPdfFile	출력 pdf 전체경로
	 * 
	 * @return int를 반환하며, 0은 성공, -1과 -2는 에러 입니다.
	 */
	public static int iInsertImageToPdf(String pdfFile, String prefix,String  strImgPath, int xPoint,int yPoint, int ImgPosX1,int ImgPosY1,String outputPdfFile){
		// Defaults are no password, creator "TalsaRa", 300 DPI, an unencrypted source and no print
		// script.
		return iInsertImageToPdfInternal(pdfFile,prefix,strImgPath,xPoint,yPoint, ImgPosX1, ImgPosY1,outputPdfFile,null,"TalsaRa",DEFAULT_2D_DPI,0,0);
	}
	public static int iInsertImageToPdf(String pdfFile, String prefix,String  strImgPath, int xPoint,int yPoint, int ImgPosX1,int ImgPosY1,String outputPdfFile,String strUserPwd,String strCreator){
		return iInsertImageToPdfInternal(pdfFile,prefix,strImgPath,xPoint,yPoint, ImgPosX1, ImgPosY1,outputPdfFile,strUserPwd,strCreator,DEFAULT_2D_DPI,0,0);
	}
	public static int iInsertImageToPdf(String pdfFile, String prefix,String  strImgPath, int xPoint,int yPoint, int ImgPosX1,int ImgPosY1,String outputPdfFile,String strUserPwd,String strCreator,int iDPI){
		return iInsertImageToPdfInternal(pdfFile,prefix,strImgPath,xPoint,yPoint, ImgPosX1, ImgPosY1,outputPdfFile,strUserPwd,strCreator,iDPI,0,0);
	}
	/**
	 * This overload always embeds the print script by passing 1.
	 */
	public static int iInsertImageToPdf(String pdfFile, String prefix,String  strImgPath, int xPoint,int yPoint, int ImgPosX1,int ImgPosY1,String outputPdfFile,String strUserPwd,String strCreator,int iDPI,int iEncrypt){
		// iEncrypt = 0이면 원래 pdf, iEncrypt = 1이면 암호화된 pdf
		return iInsertImageToPdfInternal(pdfFile,prefix,strImgPath,xPoint,yPoint, ImgPosX1, ImgPosY1,outputPdfFile,strUserPwd,strCreator,iDPI,iEncrypt,1);
	}
	public static int iInsertImageToPdf(String pdfFile, String prefix,String  strImgPath, int xPoint,int yPoint, int ImgPosX1,int ImgPosY1,String outputPdfFile,String strUserPwd,String strCreator,int iDPI,int iEncrypt,int iScriptFlag){
		// iEncrypt = 0이면 원래 pdf, iEncrypt = 1이면 암호화된 pdf
		return iInsertImageToPdfInternal(pdfFile,prefix,strImgPath,xPoint,yPoint,ImgPosX1, ImgPosY1,outputPdfFile,strUserPwd,strCreator,iDPI,iEncrypt,iScriptFlag);
	}
	
	static int iInsertImageToPdfInternal(String pdfFile, String prefix,String  strImgPath, int xPoint,int yPoint, int ImgPosX1,int ImgPosY1,String outputPdfFile,String strUserPwd,String strCreator,int iDPI, int iEncrypt,int iJSAct){
		String savePdf = outputPdfFile;
		boolean bIsJS = false;
		int bEncrypt = 0;
		int nRet = 0;
		String strTmpPdf = new String();

		// A one-character password counts as no password. When encrypting, the stamped PDF goes to
		// "<output>.temp.pdf" first and is encrypted into the real output afterwards.
		if(strUserPwd != null && strUserPwd.length() > 1){
			bEncrypt = 1;
			strTmpPdf = savePdf + ".temp.pdf";	
		}else
			strTmpPdf = outputPdfFile;

		if(iJSAct == 1)
			bIsJS = true;
		else
			bIsJS = false;
		try
		{
			String bmpfile = new String();
			
			int startPage =1;
			PdfStamper stamp = null;
			PdfReader pdfReader = null;
			
			// With iEncrypt 1 the whole file is decrypted into memory. Errors inside
			// byteDecryptPdfFile are only printed, so a bad read shows up here as a PdfReader
			// failure.
			if(iEncrypt == 1)
			{
				// iEncrypt == 1이면 DRM걸려있는 pdf 처리 API 사용 
				byte[] in = byteDecryptPdfFile(pdfFile);
				pdfReader = new PdfReader(in);
			}	
			else
				pdfReader = new PdfReader(pdfFile);
			
			stamp = new PdfStamper(pdfReader, new FileOutputStream(strTmpPdf));
			PdfWriter writer=stamp.getWriter();
			// Only iJSAct == 1 adds the document script, which opens the print dialog and then
			// closes the document.
			if(bIsJS == true)
				writer.addJavaScript("this.print({bUI: true,bSilent: false,fit:true, bShrinkToFit: false});\r\nthis.closeDoc();");
			// Prints at actual size so barcode dimensions are not rescaled by the viewer.
			stamp.addViewerPreference(PdfName.PRINTSCALING, PdfName.NONE);
			
			// Signature image is shrunk to 24% of its size, for example 500 wide becomes 120.
			float  fScaleFactor=0.24f;
			
			PdfContentByte imgContent;
			// Converts pixels to points at 72 per inch. At 300 DPI a 600-pixel barcode becomes 144
			// points (2 inches). iDPI must be positive; 0 gives an infinite factor.
			float fPixelForInch = 72f/iDPI;
			Image imgBarcode;
			float width = (float)0;
			float height = (float)0;
	
			Image imgSign = null;
			File imgFile = null;
			boolean bSignPageUse = false;

			// The signature is placed only when both coordinates are above 0. It is loaded once
			// and added only to pages that also receive a barcode.
			if(ImgPosX1 > 0 && ImgPosY1 > 0)
				bSignPageUse = true;

			if(bSignPageUse == true)
			{
				imgSign = Image.getInstance(strImgPath);
				imgSign.setAbsolutePosition(ImgPosX1, ImgPosY1); //increase or decrease to place where you want to place the image
				//here the image is scaled to 1/4 that of its original dpi
				imgSign.scaleAbsolute(imgSign.getScaledWidth() * fScaleFactor, imgSign.getScaledHeight() * fScaleFactor);
			}
		
			for(int i = startPage ; i <= pdfReader.getNumberOfPages(); i++)
			{
				imgContent = stamp.getOverContent(i);
				
				// Page i uses prefix + (i-1), so page 1 takes "<prefix>0.bmp". Pages without a
				// file are left unchanged.
				bmpfile = prefix + (i-1) + ".bmp";
				imgFile = new File(bmpfile);
				
				if (imgFile != null && imgFile.isFile() && imgFile.exists())
				{
					imgBarcode = Image.getInstance(bmpfile);
					imgBarcode.setAbsolutePosition(xPoint, yPoint); //increase or decrease to place where you want to place the image
					
					// Size is taken from the first barcode found and reused, so later barcodes are
					// scaled to that size.
					if(width == 0) 
						width = imgBarcode.getScaledWidth() * fPixelForInch;
					if(height == 0) 
						height = imgBarcode.getScaledHeight() * fPixelForInch;
					imgBarcode.scaleAbsolute(width, height);
					
					imgContent.addImage(imgBarcode, false);
					if(bSignPageUse == true)
						imgContent.addImage(imgSign, false);
					// The bitmap is consumed here, so a rerun will not find it.
					imgFile.delete();	//이미지 파일 삭제. 이미 메모리에 로드되어 있으므로 삭제해도 됨.
				}
			}

			HashMap<String ,String>hmMetaInfo = pdfReader.getInfo();
				
			hmMetaInfo.put("Title", "Secure document (2D Barcode)");
			hmMetaInfo.put("Subject", "Secure document");
			hmMetaInfo.put("Keywords", strCreator);
			hmMetaInfo.put("Creator", strCreator);
			hmMetaInfo.put("Author", strCreator);
	
	
			stamp.setMoreInfo(hmMetaInfo);
			stamp.close();
			pdfReader.close();
		}
		catch (DocumentException ex) 
		{
			ex.printStackTrace();
			nRet = -2;
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
			nRet = -1;
		}

		// Encrypts only if stamping succeeded. The temp file is deleted whatever vEncryptPdf
		// returns.
		if(nRet == 0 && bEncrypt == 1){
			nRet = vEncryptPdf(strTmpPdf, savePdf, strUserPwd, strOwnerKey());
			File tempFile = new File(strTmpPdf);
			tempFile.delete();
		}
		return nRet;
	}

	/** PDF에 스크립트를 삽입한다. (페이지 수에 관계없이 모두 다 적용됨)
	 * @param pdfFile		입력 pdf file명 (all page)
	 * @param outputPdfFile	출력 pdf 전체경로	*/
	public static int iInsertScriptToPdf(String pdfFile, String outputPdfFile){
		try
		{
			PdfStamper stamp = null;
			PdfReader pdfReader = new PdfReader(pdfFile);
			stamp = new PdfStamper(pdfReader, new FileOutputStream(outputPdfFile));
			PdfWriter writer=stamp.getWriter();
			writer.addJavaScript("this.print({bUI: true,bSilent: false,fit:true, bShrinkToFit: false});\r\nthis.closeDoc();");
			// javascript 넣음
			stamp.close();
			pdfReader.close();
		}
		catch (DocumentException ex) 
		{
			ex.printStackTrace();
			return -2;
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	/**PDF파일에서 첫페이지만 뺀다.
	 * @param inputPdfFile		입력 pdf file명 (all page)
	 * @param outputPdfFile	출력 pdf 전체경로	*/
	public static int iExtractFirstPageFromPdf(String inputPdfFile,String outputPdfFile){

		
		try {
			// we create a reader for a certain document
			PdfReader reader = new PdfReader(inputPdfFile);
			// creation of a document-object
			Document document = new Document(reader.getPageSizeWithRotation(1));
			PdfCopy copy = new PdfCopy(document, new FileOutputStream(outputPdfFile)); 
			document.open();
			PdfImportedPage page = copy.getImportedPage(reader, 1);
			copy.addPage(page);
			// we close the document and the writer
			document.close();
			copy.close();
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	// PDF파일 (입력 : 암호화된 PDF 파일 경로, 출력 : 암호화 해제된 byte)
	static byte[] byteDecryptPdfFile(String in_pdf_path)
	{
		int cur_off_readed = 0;
		// Decrypts in 1 MiB chunks into an array the size of the file, so each decrypted chunk
		// must be as long as its input.
		final int DECODE_BUF = 1024 * 1024;
		byte [] buf = new byte[DECODE_BUF];
		byte[] result_pdf = new byte[(int)(new File(in_pdf_path)).length()];
		BufferedInputStream bin = null;
		
		try 
		{
			bin = new BufferedInputStream(new FileInputStream(in_pdf_path));
			while (true) 
			{
				int readed = bin.read(buf);

				if (readed == -1) 
				{// --read file
					break;
				}
				// 읽은 byte 만 decrypt
				byte[] temp_buff = MaAriaCrypt.byteMaMakeDecrypt(buf, readed);
				// Copies only the bytes actually read, so a short final chunk is not padded.
				System.arraycopy(temp_buff, 0, result_pdf, cur_off_readed, readed);
				cur_off_readed += readed;
			}
		} 
		catch (Exception e) {
			e.printStackTrace();

		} 
		finally 
		{
			if (bin != null) 
			{
				try 
				{
					bin.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		return result_pdf;
	}
	/**PDF파일의 폼 필드를 평탄화(flatten)한다.
	 * @param inputPdfFile	입력 pdf file명
	 * @param outputPdfFile	출력 pdf 전체경로	*/
	public static int iDeletePdfSignature(String inputPdfFile,String outputPdfFile){
		try 
		{
			PdfReader pdfReader = new PdfReader(inputPdfFile);
			PdfStamper stamp = new PdfStamper(pdfReader, new FileOutputStream(outputPdfFile));
			// Flattening turns all form fields, signature fields included, into static page
			// content.
			stamp.setFormFlattening(true);
			stamp.close();
			pdfReader.close();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		
		return 0;

	}
}
