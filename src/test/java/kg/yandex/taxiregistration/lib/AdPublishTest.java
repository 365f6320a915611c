package kg.yandex.taxiregistration.lib;

import java.io.File;

public class AdPublishTest {
    /** A real JPEG (60x40, grey) written outside Android's graphics, as a camera app would leave it. */
    static File jpeg(File pFile) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpg", pFile);
        return pFile;
    }
}
