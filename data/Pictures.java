/*
 * Renders a solid-colour placeholder JPEG for each integer uid given after the output folder, at
 * two sizes, each in its own subfolder named after the width; the colour comes from the uid alone,
 * so repeated runs give the same files.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Writes one plain-colour JPEG per place: <dir>/204/<uid>.jpg (204x153) and <dir>/690/<uid>.jpg
 * (690x518). Usage: Pictures <dir> <uid>...
 */
public class Pictures {
    public static void main(String[] args) throws Exception {
        // Starts at 1 because args[0] is the output folder.
        for (int i = 1; i < args.length; i++) {
            int uid = Integer.parseInt(args[i]);
            // The hue steps 37 degrees per uid, wrapped at 360: uid 2001 gives 2001*37 = 74037,
            // and 74037 % 360 = 237, so the hue is 237/360.
            Color colour = Color.getHSBColor((uid * 37 % 360) / 360f, 0.45f, 0.85f);
            for (int[] size : new int[][]{{204, 153}, {690, 518}}) {
                BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(colour);
                g.fillRect(0, 0, size[0], size[1]);
                g.dispose();
                // The width doubles as the subfolder name, so mkdirs creates 204/ or 690/ before
                // the write.
                File file = new File(args[0], size[0] + "/" + uid + ".jpg");
                file.getParentFile().mkdirs();
                ImageIO.write(image, "jpg", file);
            }
        }
    }
}
