(function () {
var labels = ##fmlabels##;
var title = "##fmtitle##";
var values = ##fmvalue##;
var min = ##fmrangemin##;
var max = ##fmrangemax##;
var canvas = document.getElementById("canvas");
if (!canvas) { return "no canvas"; }
var ctx = canvas.getContext("2d");
var series = (values.length > 0 && values[0] instanceof Array) ? values : [values];
var colors = ["#1565C0", "#C62828", "#2E7D32"];
var w = canvas.width;
var h = canvas.height;
var left = 36;
var right = 12;
var top = 28;
var bottom = 48;
var n = labels.length;
function xAt(i) { return n > 1 ? left + i * (w - left - right) / (n - 1) : left + (w - left - right) / 2; }
function yAt(v) { return h - bottom - (v - min) * (h - top - bottom) / (max - min); }
ctx.clearRect(0, 0, w, h);
ctx.fillStyle = "#000000";
ctx.font = "14px sans-serif";
ctx.fillText(title, left, 18);
ctx.strokeStyle = "#999999";
ctx.beginPath();
ctx.moveTo(left, top);
ctx.lineTo(left, h - bottom);
ctx.lineTo(w - right, h - bottom);
ctx.stroke();
ctx.font = "10px sans-serif";
ctx.fillText(String(max), 2, top + 4);
ctx.fillText(String(min), 2, h - bottom);
for (var i = 0; i < n; i++) {
ctx.save();
ctx.translate(xAt(i), h - bottom + 10);
ctx.rotate(Math.PI / 6);
ctx.fillText(String(labels[i]), 0, 0);
ctx.restore();
}
for (var s = 0; s < series.length; s++) {
ctx.strokeStyle = colors[s % colors.length];
ctx.fillStyle = colors[s % colors.length];
ctx.beginPath();
var started = false;
for (var j = 0; j < series[s].length; j++) {
var v = parseFloat(series[s][j]);
if (isNaN(v)) { continue; }
if (!started) { ctx.moveTo(xAt(j), yAt(v)); started = true; } else { ctx.lineTo(xAt(j), yAt(v)); }
}
ctx.stroke();
for (var k = 0; k < series[s].length; k++) {
var pv = parseFloat(series[s][k]);
if (isNaN(pv)) { continue; }
ctx.beginPath();
ctx.arc(xAt(k), yAt(pv), 3, 0, 2 * Math.PI);
ctx.fill();
ctx.fillText(String(series[s][k]), xAt(k) + 4, yAt(pv) - 4);
}
}
return "drawn " + n;
})();
