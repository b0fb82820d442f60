/*
 * Converts image bytes to a JPEG file. It checks the input and the target directory, decodes the
 * bytes with ImageIO and redraws them onto an opaque RGB image. It then writes the result with the
 * first registered JPEG writer, at an explicit quality when one is given.
 */
package com.talsara.futils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * BMP 이미지를 JPEG 파일로 저장한다.
 * 0 : 성공, -1 : 입력 없음, -2 : 저장 경로 오류, -3 : 기타 오류
 */
public class MaBmpToJpg {

	public static int iBmp2Jpeg(byte[] byteBmp, String strJpgPath, float fQuality) {
		if (byteBmp == null || byteBmp.length == 0) return -1;
		if (strJpgPath == null || strJpgPath.length() == 0) return -2;

		File fileJpg = new File(strJpgPath);
		File fileDir = fileJpg.getAbsoluteFile().getParentFile();
		// The parent directory must already exist. getAbsoluteFile lets a bare file name resolve
		// against the working directory.
		if (fileDir == null || !fileDir.isDirectory()) return -2;

		try {
			BufferedImage imgSource = ImageIO.read(new ByteArrayInputStream(byteBmp));
			// ImageIO.read returns null when no reader recognizes the bytes.
			if (imgSource == null) return -3;

			// JPEG 는 알파 채널이 없으므로 RGB 로 옮긴다
			BufferedImage imgRgb = new BufferedImage(imgSource.getWidth(), imgSource.getHeight(), BufferedImage.TYPE_INT_RGB);
			imgRgb.getGraphics().drawImage(imgSource, 0, 0, null);

			Iterator<ImageWriter> itWriter = ImageIO.getImageWritersByFormatName("jpeg");
			ImageWriter writer = itWriter.next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			// A quality of 0 or less keeps the writer's default. A quality above 1 is clamped, so
			// 1.5 writes at 1.0.
			if (fQuality > 0) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(Math.min(fQuality, 1.0f));
			}
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(fileJpg)) {
				if (ios == null) return -2;
				writer.setOutput(ios);
				writer.write(null, new IIOImage(imgRgb, null, null), param);
			} finally {
				// The writer is disposed even on the early return of -2. Any thrown exception,
				// including having no JPEG writer, becomes -3.
				writer.dispose();
			}
			return 0;
		} catch (Exception e) {
			return -3;
		}
	}
}
