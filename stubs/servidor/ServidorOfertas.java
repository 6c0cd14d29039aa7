/*
 * Stand-in for the offers server (stubs/). Its API is gone, so this small HTTP server answers the
 * same calls on loopback from dados.json beside it:
 *   GET /categorias                          the categories;
 *   GET /ofertas?latitude=&longitude=[&tipo[]=N...][&descricao=]
 *                                            {"empresas": [...]}, nearest first, distancia in metres;
 *   GET /imagens/<nome>.png                  a solid placeholder image, its colour taken from the name.
 * It keeps the path and query of each request it gets, for whoever started it in-process.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class ServidorOfertas {

    private static final double RAIO_DA_TERRA = 6371000.0;

    private final HttpServer http;
    private final JsonObject dados;
    private final List<String> pedidos = new CopyOnWriteArrayList<String>();

    public static void main(String[] args) throws IOException {
        ServidorOfertas servidor = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor de ofertas em http://localhost:" + servidor.http.getAddress().getPort() + "/");
    }

    /** Starts the server on loopback, at the given port. */
    public static ServidorOfertas iniciar(int porta) throws IOException {
        return new ServidorOfertas(porta);
    }

    private ServidorOfertas(int porta) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        InputStream in = ServidorOfertas.class.getResourceAsStream("dados.json");
        try {
            String texto = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            dados = new Gson().fromJson(texto.replace("{servidor}", "http://localhost:" + http.getAddress().getPort() + "/"), JsonObject.class);
        } finally {
            in.close();
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange troca) throws IOException {
                atender(troca);
            }
        });
        http.start();
    }

    public void parar() {
        http.stop(0);
    }

    /** Path and raw query of each request received, in order. */
    public List<String> getPedidos() {
        return pedidos;
    }

    private void atender(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getRawPath();
        String consulta = troca.getRequestURI().getRawQuery();
        pedidos.add(consulta == null ? caminho : caminho + "?" + consulta);
        if (caminho.equals("/categorias")) {
            responder(troca, 200, "application/json; charset=utf-8", dados.get("categorias").toString().getBytes("UTF-8"));
        } else if (caminho.equals("/ofertas")) {
            JsonObject resposta = new JsonObject();
            resposta.add("empresas", ofertas(consulta == null ? "" : consulta));
            responder(troca, 200, "application/json; charset=utf-8", resposta.toString().getBytes("UTF-8"));
        } else if (caminho.startsWith("/imagens/") && caminho.endsWith(".png")) {
            responder(troca, 200, "image/png", imagem(caminho));
        } else {
            responder(troca, 404, "text/plain", "não encontrado".getBytes("UTF-8"));
        }
    }

    private JsonArray ofertas(String consulta) throws IOException {
        double latitude = 0, longitude = 0;
        Set<Integer> tipos = new HashSet<Integer>();
        String descricao = null;
        for (String par : consulta.split("&")) {
            int igual = par.indexOf('=');
            if (igual < 0) {
                continue;
            }
            String nome = URLDecoder.decode(par.substring(0, igual), "UTF-8");
            String valor = URLDecoder.decode(par.substring(igual + 1), "UTF-8");
            if (nome.equals("latitude")) {
                latitude = Double.parseDouble(valor);
            } else if (nome.equals("longitude")) {
                longitude = Double.parseDouble(valor);
            } else if (nome.equals("tipo[]")) {
                tipos.add(Integer.valueOf(valor));
            } else if (nome.equals("descricao")) {
                descricao = valor.toLowerCase();
            }
        }
        List<JsonObject> achadas = new ArrayList<JsonObject>();
        for (JsonElement elemento : dados.getAsJsonArray("empresas")) {
            JsonObject empresa = elemento.getAsJsonObject().deepCopy();
            if (!tipos.isEmpty() && !tipos.contains(empresa.get("categoria").getAsInt())) {
                continue;
            }
            if (descricao != null && !empresa.get("nomeFantasia").getAsString().toLowerCase().contains(descricao)
                    && !empresa.get("ofertas").toString().toLowerCase().contains(descricao)) {
                continue;
            }
            empresa.addProperty("distancia", Math.round(distancia(latitude, longitude,
                    empresa.get("latitude").getAsDouble(), empresa.get("longitude").getAsDouble())));
            achadas.add(empresa);
        }
        Collections.sort(achadas, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(a.get("distancia").getAsDouble(), b.get("distancia").getAsDouble());
            }
        });
        JsonArray resposta = new JsonArray();
        for (JsonObject empresa : achadas) {
            resposta.add(empresa);
        }
        return resposta;
    }

    /** Great-circle distance in metres (haversine). */
    static double distancia(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * RAIO_DA_TERRA * Math.asin(Math.sqrt(a));
    }

    private static byte[] imagem(String caminho) throws IOException {
        BufferedImage imagem = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) imagem.getRaster().getDataBuffer()).getData(),
                Color.HSBtoRGB((caminho.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(imagem, "png", png);
        return png.toByteArray();
    }

    private static void responder(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length);
        OutputStream saida = troca.getResponseBody();
        saida.write(corpo);
        saida.close();
    }
}
