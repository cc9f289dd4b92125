/*
 * Runs CreateScaffoldCoverageMaps for one tuple against an ace placed under a chosen root
 * directory. It checks that one PNG is written per contig's segment plus one combined PNG, all of
 * the same size.
 */
package org.veltelix.elvira.coverage.writer;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.jillion.assembly.ace.SampleAce;

public class CreateScaffoldCoverageMapsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesOnePngPerScaffoldAndOneCombined() throws Exception {
        File root = tmp.newFolder("root");
        // The tuple cov,C,1 is resolved to this path and ace file name under -root_dir.
        SampleAce.write(new File(root, "cov/C/1/mapping/consed_with_sanger/edit_dir/cov_C_1.ace.1"));
        File out = new File(tmp.getRoot(), "out");

        CreateScaffoldCoverageMaps.main(new String[]{"-tuple", "cov,C,1", "-root_dir", root.getPath(), "-o", out.getPath()});

        // HA and NA from the sample ace, plus the combined map.
        assertEquals(3, out.list().length);
        for (String name : new String[]{"cov_C_1.HA.coverage.png", "cov_C_1.NA.coverage.png", "cov_C_1.coverage.png"}) {
            BufferedImage png = ImageIO.read(new File(out, name));
            // Every map is 2000 by 500 pixels, whatever the contig's length.
            assertEquals(name, 2000, png.getWidth());
            assertEquals(name, 500, png.getHeight());
        }
    }
}
