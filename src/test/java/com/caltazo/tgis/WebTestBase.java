/*
 * Base for web tests. It loads the application's Spring configuration in a web context, builds a
 * MockMvc over it, and before each test reruns the SQL script example/data.sql, so each test sees
 * the same sample rows. Subclasses send requests through mvc and read the answer back as text or
 * as a decoded image; multipartBody builds upload bodies by hand for code that parses multipart
 * requests itself.
 */
package com.caltazo.tgis;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The real Spring configuration on the in-memory stand-in, with the README's sample data loaded
 * anew before each test.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class WebTestBase {
    @Autowired
    protected WebApplicationContext context;
    @Autowired
    protected JdbcTemplate jdbcTemplate;
    protected MockMvc mvc;

    @Before
    public void loadSampleData() {
        // Built fresh for each test from the injected context; requests pass through the full
        // dispatcher without a running server.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // The path is relative to the working directory, so tests have to run from the project
        // root; any cleanup between tests comes from the script alone, since nothing here empties
        // tables first.
        ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new FileSystemResource("example/data.sql"));
        // Read as UTF-8 so the Chinese sample values load intact whatever the platform default.
        populator.setSqlScriptEncoding("UTF-8");
        DatabasePopulatorUtils.execute(populator, jdbcTemplate.getDataSource());
    }

    protected String text(RequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    /**
     * A multipart/form-data body with boundary B, as commons-fileupload reads it: the fields, then
     * the image pointfile when given.
     */
    protected static byte[] multipartBody(byte[] pointfile, String... fields) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // fields alternates names and values, so it must have an even length or the loop reads
        // past the end; each part is framed with boundary B and CRLF line ends.
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--B\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        if (pointfile != null) {
            // The file part is always named pointfile, with file name p.png and type image/png,
            // whatever bytes are passed.
            body.write("--B\r\nContent-Disposition: form-data; name=\"pointfile\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes("UTF-8"));
            body.write(pointfile);
            body.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter ends the body; without it a multipart parser sees the body as cut
        // short.
        body.write("--B--\r\n".getBytes("UTF-8"));
        return body.toByteArray();
    }

    protected BufferedImage image(RequestBuilder request) throws Exception {
        // ImageIO.read returns null for bytes it cannot decode, so callers get null rather than an
        // exception.
        return ImageIO.read(new ByteArrayInputStream(mvc.perform(request).andReturn().getResponse().getContentAsByteArray()));
    }
}
